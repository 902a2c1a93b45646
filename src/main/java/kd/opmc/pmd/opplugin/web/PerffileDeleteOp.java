/*
 * Handles the deletion of performance files in three stages. onPreparePropertys makes sure the
 * employee and archive status are loaded. The validator added in onAddValidators refuses files
 * that assessment objects or activity evaluation objects still point to. endOperationTransaction
 * deletes the files through PerffileApplicationService, then releases certificates for employees
 * left without any normal file. To find those employees, it compares per-employee counts of
 * deleted normal files with counts read from all of the same employees' files.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.business.application.service.evaluobject.PerfFileEvaluObjectApplicationService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

/**
 * <p>
 * 绩效档案删除操作
 * </p>
 * 
 */
public final class PerffileDeleteOp extends HRDataBaseOp {

	/**
	 * <p>
	 * 添加操作需要加载的字段
	 * </p>
	 * 
	 * @param args 待调整属性集
	 */
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		// endOperationTransaction later reads employee.id and archivesstatus from each row, so its
		// counting depends on these fields being loaded here.
		List<String> fieldKeys = args.getFieldKeys();
		fieldKeys.add("bsled");
		// 添加员工字段
		fieldKeys.add("employee");
		// 添加档案状态
		fieldKeys.add("archivesstatus");
	}

	/**
	 * <p>
	 * 添加校验器
	 * </p>
	 * 
	 * @param args 添加校验器的方法入参
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		// 删除档案的引用校验
		args.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				ExtendedDataEntity[] dataEntities = this.getDataEntities();
				// Both checks share one id list, so each one runs a single batch query for the
				// whole selection.
				List<Long> ids = Arrays.stream(dataEntities)
						.map(dataEntity -> dataEntity.getDataEntity().getLong("id"))
						.collect(Collectors.toList());
				// 校验考核对象
				validateAssessObjects(dataEntities, ids);
				// 校验考核活动
				validateActEvalObjects(dataEntities, ids);
			}

			/**
			 * <p>
			 * 校验考核对象
			 * </p>
			 * 
			 * @param dataEntities 绩效档案单据对象
			 * @param ids 档案主键
			 */
			private void validateAssessObjects(ExtendedDataEntity[] dataEntities, List<Long> ids) {
				PerfFileEvaluObjectApplicationService perfFileEvaluObjectApplicationService = new PerfFileEvaluObjectApplicationService();
				DynamicObject[] assessObjects = perfFileEvaluObjectApplicationService.getAssessObjectByFileId(ids);
				// Keyed by the referencing file id as a string, which matches getString of id on
				// each row. When several objects point to one file, the last one wins; this only
				// changes whose name and number appear in the message.
				Map<String, DynamicObject> map = Arrays.stream(assessObjects)
						.collect(Collectors.toMap(
								dynamicObject -> dynamicObject.getString("perfile.id"),
								Function.identity(), (key1, key2) -> key2));
				for (ExtendedDataEntity dataEntity : dataEntities) {
					DynamicObject dynamicObject = map
							.get(dataEntity.getDataEntity().getString("id"));
					if (dynamicObject != null) {
						// 已被引用，不支持删除
						this.addErrorMessage(dataEntity,
								ResManager.loadKDString(
										"%1$s(%2$s)：档案已被“考核计划”引用，不支持删除。", "PerffileInvalidOp_1",
										"opmc-pmd-opplugin",
										new Object[] {
												dynamicObject.getString("perfile.employee.name"),
												dynamicObject.getString("perfile.employee.empnumber") }));
					}
				}
			}

			/**
			 * <p>
			 * 校验考核活动
			 * </p>
			 * 
			 * @param dataEntities 绩效档案单据对象
			 * @param ids 档案主键
			 */
			private void validateActEvalObjects(ExtendedDataEntity[] dataEntities, List<Long> ids) {
				PerfFileEvaluObjectApplicationService perfFileEvaluObjectApplicationService = new PerfFileEvaluObjectApplicationService();
				DynamicObject[] evaObjects = perfFileEvaluObjectApplicationService.getActEvalObjByFileIds(ids);
				// Same lookup as above, but on the perffile.id path of activity evaluation
				// objects.
				Map<String, DynamicObject> map = Arrays.stream(evaObjects)
						.collect(Collectors.toMap(
								dynamicObject -> dynamicObject.getString("perffile.id"),
								Function.identity(), (key1, key2) -> key2));
				for (ExtendedDataEntity dataEntity : dataEntities) {
					DynamicObject dynamicObject = map
							.get(dataEntity.getDataEntity().getString("id"));
					if (dynamicObject != null) {
						// 已被引用，不支持删除
						this.addErrorMessage(dataEntity,
								ResManager.loadKDString(
										"%1$s(%2$s)：档案已被“考核活动”引用，不支持删除。", "PerffileInvalidOp_0",
										"opmc-pmd-opplugin",
										new Object[] {
												dynamicObject.getString("perffile.employee.name"),
												dynamicObject.getString("perffile.employee.empnumber") }));
					}
				}
			}
		});
	}

	/**
	 * <p>
	 * 事务结束时删除档案，并释放删除后不再有正常档案的员工的证书
	 * </p>
	 * 
	 * @param  args 事务结束事件参数
	 */
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs args) {
		super.endOperationTransaction(args);
		DynamicObject[] selectedRows = args.getDataEntities();
		if (selectedRows != null) {
			ArrayList<Long> idDelList = new ArrayList<>(10);
			// <员工ID，删除的正常档案数量>
			Map<Long, Long> delEmpNormalCountMap = new HashMap<>(16);
			for (DynamicObject selectedRow : selectedRows) {
				idDelList.add(selectedRow.getLong("id"));

				Long empId = selectedRow.getLong("employee.id");
				// Status 1 counts as a normal file. A row with any other status still registers
				// its employee with a count of 0, so that employee is still considered for
				// certificate release.
				if ("1".equals(selectedRow.getString("archivesstatus"))) {
					delEmpNormalCountMap.merge(empId, 1L, Long::sum);
				} else {
					delEmpNormalCountMap.putIfAbsent(empId, 0L);
				}
			}
			if (!idDelList.isEmpty()) {
				// 获取关联员工下的所有档案
				List<Long> empIds = new ArrayList<>(delEmpNormalCountMap.keySet());
				// The totals are read before deletePerffile runs, and the number of deleted normal
				// files is subtracted from them afterwards.
				DynamicObject[] allPerfFiles = new PerffileDomainService().getPerfFileByEmployeeIds(empIds);
				// <员工ID，正常档案数量>
				Map<Long, Long> totalNormalCountMap = Arrays.stream(allPerfFiles)
						.filter(dy -> "1".equals(dy.getString("archivesstatus")))
						.collect(Collectors.groupingBy(dy -> dy.getLong("employee.id"),
								Collectors.counting()));

				// 记录需要释放证书的员工
				Set<Long> needReleaseCertEmpIds = new HashSet<>(16);
				// Example: an employee with 3 normal files who deletes 2 keeps 1 and is not
				// released; deleting all 3 leaves 0, so the employee is released. An employee with
				// no normal files at all who deletes a non-normal file gives 0 minus 0 and is also
				// released.
				delEmpNormalCountMap.forEach((empId, delNormalCount) -> {
					long totalNormal = totalNormalCountMap.getOrDefault(empId, 0L);
					long remainNormal = totalNormal - delNormalCount;
					// 删除后不存在正常档案的员工，需要释放证书
					if (remainNormal <= 0L) {
						needReleaseCertEmpIds.add(empId);
					}
				});
				// Deletion runs only after all counting, so the totals above still include the
				// rows being deleted.
				new PerffileApplicationService().deletePerffile(idDelList);
				// 释放需要解除证书的员工证书
				if (!needReleaseCertEmpIds.isEmpty()) {
					// The first argument is passed as an empty set; only the set of employees to
					// release is filled.
					PersonCertCommonHelper.calCertByEmployeeId(new HashSet<>(), needReleaseCertEmpIds);
				}
			}
		}
	}
}
