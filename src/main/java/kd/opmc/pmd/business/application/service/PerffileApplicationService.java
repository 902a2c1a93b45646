/*
 * Application service of performance files (pmd_perffile): saves and deletes files, fills a file's
 * employee from its assignment, and reads the employees (pmd_employee) that files point to.
 */
package kd.opmc.pmd.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 绩效档案应用服务
 */
public class PerffileApplicationService {

	/**
	 * Each helper is bound to one entity key and shared by every instance and call of this
	 * service.
	 */
	private static final HRBaseServiceHelper PERF_FILE_HELPER = new HRBaseServiceHelper("pmd_perffile");

	private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("pmd_employee");

	/**
	 * 按主键查询员工
	 */
	public DynamicObject[] getEmployeeByIds(List<Long> employeeIds) {
		// Filters employees by primary key, the key that a file's employee field refers to.
		return EMPLOYEE_HELPER.query(new QFilter("id", "in", employeeIds));
	}

	/**
	 * 按组织分配补充档案的员工
	 */
	public void setPerfFileFields(DynamicObject[] perfFiles) {
		// A file without an assignment keeps the employee it already holds; otherwise the
		// assignment's employee overwrites it.
		for (DynamicObject perfFile : perfFiles) {
			DynamicObject assignment = perfFile.getDynamicObject("assignment");
			if (assignment != null) {
				perfFile.set("employee", assignment.getDynamicObject("employee"));
			}
		}
	}

	/**
	 * 保存档案：新增时存为新档案，否则按主键覆盖已有档案
	 */
	public OperationResult save(DynamicObject[] perfFiles, boolean isAddNew, boolean hadPreValidate) {
		// The flag decides how the helper stores each file: false stores it as new, true replaces
		// the stored file with the same pk.
		for (DynamicObject perfFile : perfFiles) {
			perfFile.getDataEntityState().setFromDatabase(!isAddNew);
		}
		PERF_FILE_HELPER.save(perfFiles);
		// Every file counts as succeeded, its pk read after the save, and the bill count is the
		// array length.
		OperationResult result = new OperationResult();
		for (DynamicObject perfFile : perfFiles) {
			result.getSuccessPkIds().add(perfFile.getPkValue());
		}
		result.setBillCount(perfFiles.length);
		return result;
	}

	/**
	 * 删除档案
	 */
	public void deletePerffile(List<Long> ids) {
		PERF_FILE_HELPER.delete(ids.toArray());
	}
}
