/*
 * Adds an import check for performance files that reports two kinds of problems per row. Results
 * computed before this operation arrive as a JSON string in the option variable validateResult,
 * which maps a file id to a result code. The validator turns the codes depempEmpty and depempMulti
 * into errors. Separately, each row must carry a pmdperson whose bussinessfield id equals the one
 * fixed value accepted here. A PersonCertValidator is added after it, so every row also goes through
 * the person-certificate check.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.opplugin.validator.PersonCertValidator;

/**
 * 绩效档案导入校验
 *
 */
public final class PerffileImportValidateOp extends HRDataBaseOp {

	private static Log log = LogFactory.getLog(PerffileImportValidateOp.class);

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		OperateOption option = this.getOption();
		// The map is parsed once, when validators are added, and the anonymous validator below
		// captures it for every row.
		String validateResultStr = option.getVariableValue("validateResult", "");
		Map<String, Object> validateResultMap = new HashMap<>(16);
		if (HRStringUtils.isNotEmpty(validateResultStr)) {
			validateResultMap.putAll(SerializationUtils.fromJsonString(validateResultStr, Map.class));
		}

		args.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				ExtendedDataEntity[] dataEntities = this.getDataEntities();
				for (ExtendedDataEntity dataEntity : dataEntities) {
					if (!HRStringUtils.isEmpty(validateResultStr)) {
						String validResult = (String) validateResultMap
								.get(dataEntity.getDataEntity().getString("id"));
						if (HRStringUtils.equals(validResult, "depempEmpty")) {
							this.addErrorMessage(dataEntity, ResManager.loadKDString("没有关联到有效的组织人。",
									"PerffileImportValidateOp_0", "opmc-pmd-opplugin", new Object[0]));
						}
						if (HRStringUtils.equals(validResult, "depempMulti")) {

							this.addErrorMessage(dataEntity, ResManager.loadKDString("关联的“组织人”不唯一。",
									"PerffileImportValidateOp_1", "opmc-pmd-opplugin", new Object[0]));
						}
					}
				
				   // This check runs for every row, even when validateResult is empty.
				   DynamicObject pmdPersonDy=dataEntity.getDataEntity().getDynamicObject("pmdperson");
				   
				   if(HRObjectUtils.isEmpty(pmdPersonDy)) {
						this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“绩效人员组”。",
								"PerffileImportValidateOp_2", "opmc-pmd-opplugin", new Object[0]));
				   }else {
					   long  bussinessfieldId=pmdPersonDy.getLong("bussinessfield.id");
					   // Any bussinessfield id other than this one value is rejected with an
					   // error.
					   if(bussinessfieldId!=105010L) {
							this.addErrorMessage(dataEntity, ResManager.loadKDString("绩效人员组的业务类型不属于绩效管理。",
									"PerffileImportValidateOp_3", "opmc-pmd-opplugin", new Object[0]));
					   }
				   }
				}
			}
		});
		//人员证书校验器
		args.addValidator(new PersonCertValidator());
	}
}
