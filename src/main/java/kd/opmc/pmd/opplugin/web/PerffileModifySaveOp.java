/*
 * Applies a changed archive status to the source performance file and saves it through a nested
 * perffilesave operation. beginOperationTransaction loads the file named by the sourcevid of the
 * pmdfile reference, copies newarchivesstatus onto it, and stamps the modifier and modify time. It
 * then invokes the save locally, with options that skip the data-permission check. A failed nested
 * save is reported as an error on this operation's result, keyed by the file's boid. The validator
 * and end-of-transaction hooks only call their parent behavior.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 绩效档案-修改
 * 按新的档案状态更新源档案，并执行档案保存操作。
 *
 */
public final class PerffileModifySaveOp extends HRDataBaseOp {

	private static final HRBaseServiceHelper PERF_FILE_HELPER=new HRBaseServiceHelper("pmd_perffile");
	
	private static final Log LOG = LogFactory.getLog(PerffileModifySaveOp.class);
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		//拿到绩效档案信息
		DynamicObject dynamicObject = args.getDataEntities()[0];
		// Only the first data entity of the call is read; any further entities are not processed.
		DynamicObject perfFile = dynamicObject.getDynamicObject("pmdfile");
		Long sourceVId = perfFile.getLong("sourcevid");
		// The record saved is the one at sourcevid, not the pmdfile row itself.
		DynamicObject perfFileObj = PERF_FILE_HELPER.loadOne(sourceVId);
		perfFileObj.set("archivesstatus",dynamicObject.getInt("newarchivesstatus"));

		perfFileObj.set("modifier", RequestContext.get().getCurrUserId());
		perfFileObj.set("modifytime", new Date());
		// A fresh option set is built, so the nested save sees only the variables set below.
		OperateOption operateOption = OperateOption.create();
		OperationServiceImpl operationService = new OperationServiceImpl();
		//设置保存操作参数
		operateOption.setVariableValue("is_save", "true");
		operateOption.setVariableValue("supportChangeByKeyword", "true");
		operateOption.setVariableValue("ishasright", "true");
		//跳过数据权限校验
		operateOption.setVariableValue("skipCheckDataPermission", "true");
		//执行档案保存操作
		OperationResult operationResult = operationService.localInvokeOperation("perffilesave", new DynamicObject[]{perfFileObj}, operateOption);
		// A nested failure does not throw here. Its message is copied onto this operation's result
		// as an Error-level entry keyed by boid.
		if (!operationResult.isSuccess()) {
			ValidationErrorInfo operateErrorInfo = new ValidationErrorInfo();
			operateErrorInfo.setPkValue(perfFile.getLong("boid"));
			operateErrorInfo.setErrorLevel(ErrorLevel.Error.toString());
			operateErrorInfo.setMessage(operationResult.getMessage());
			this.getOperationResult().addErrorInfo(operateErrorInfo);
		}
	}


	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		super.onAddValidators(args);

	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs args) {
		super.endOperationTransaction(args);
	}


}
