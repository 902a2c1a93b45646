/* Domain service of performance files: reads the stored files of given employees. */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 绩效档案领域服务
 */
public class PerffileDomainService {

	/**
	 * 员工的全部档案
	 */
	public DynamicObject[] getPerfFileByEmployeeIds(List<Long> employeeIds) {
		return new HRBaseServiceHelper("pmd_perffile").query(new QFilter("employee.id", "in", employeeIds));
	}
}
