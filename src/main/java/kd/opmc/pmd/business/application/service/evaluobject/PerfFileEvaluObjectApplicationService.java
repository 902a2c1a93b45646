/*
 * Reads the evaluation objects that refer to performance files: assessment objects
 * (pmd_assessobject, reference field perfile) and activity evaluation objects (pmd_actevalobject,
 * reference field perffile).
 */
package kd.opmc.pmd.business.application.service.evaluobject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 绩效档案的考核对象服务
 */
public class PerfFileEvaluObjectApplicationService {

	/**
	 * 引用这些档案的考核对象
	 */
	public DynamicObject[] getAssessObjectByFileId(List<Long> fileIds) {
		return new HRBaseServiceHelper("pmd_assessobject").query(new QFilter("perfile.id", "in", fileIds));
	}

	/**
	 * 引用这些档案的考核活动评估对象
	 */
	public DynamicObject[] getActEvalObjByFileIds(List<Long> fileIds) {
		return new HRBaseServiceHelper("pmd_actevalobject").query(new QFilter("perffile.id", "in", fileIds));
	}
}
