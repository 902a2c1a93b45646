/*
 * Rejects a batch of new performance files in which several rows point at the same primary
 * assignment within the same organization. validate groups the qualifying rows under a key built
 * from the assignment id and the pmdorg or adminorg key, and collects employee ids along the way.
 * It loads those employees once through PerffileApplicationService. Every row of any group that
 * holds more than one row then gets a fatal error naming the employee. Rows without an assignment
 * are rejected one by one and left out of the grouping.
 */
package kd.opmc.pmd.opplugin.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

public class PerffileSaveValidator extends AbstractValidator {

	private static final Log LOG = LogFactory.getLog(PerffileSaveValidator.class);

	/**
	 * 校验同一员工的多个主任职不能同时新增档案
	 */
	@Override
	public void validate() {
		String operateKey = getOperateKey();
		// The check is skipped when the caller sets the option variable hadprevaildate to true;
		// when the variable is missing it defaults to false, so the check runs.
		String hadPreVaildate = getOption().getVariableValue("hadprevaildate", "false");

		if ("perffileaddnew".equals(operateKey) && !Boolean.parseBoolean(hadPreVaildate)) {

			ExtendedDataEntity[] dataEntities = this.getDataEntities();
			// With zero or one row there can be no duplicate, so nothing is checked.
			if (null == dataEntities || dataEntities.length <= 1) {
				return;
			}

			Map<String, List<ExtendedDataEntity>> repeatMap = new HashMap<>(16);
			List<Long> employeeIds = new ArrayList<>(10);

			for (ExtendedDataEntity dy : dataEntities) {

				DynamicObject empposrel = dy.getDataEntity().getDynamicObject("empposrel");
				// Only rows whose empposrel is marked primary take part; all other rows are never
				// grouped or flagged.
				if (empposrel != null && empposrel.getBoolean("isprimary")) {
					DynamicObject assignment = dy.getDataEntity()
							.getDynamicObject("assignment");
					if (assignment == null) {
						addFatalErrorMessage(dy,
								ResManager.loadKDString("组织分配不能为空。", "PerffileSaveValidator_0",
										"opmc-pmd-opplugin", new Object[0]));

						continue;
					}

					employeeIds.add(assignment.getLong("employee.id"));

					// Example: assignment id 100 with pmdorg 7 gives the key 100_7. pmdorg wins
					// over adminorg, and with neither the key is just 100. Rows that differ only
					// by organization therefore land in separate groups and are not flagged.
					String key = assignment.getString("id");

					DynamicObject pmdorg = dy.getDataEntity()
							.getDynamicObject("pmdorg");
					DynamicObject adminorg = dy.getDataEntity()
							.getDynamicObject("adminorg");
					if (pmdorg != null) {

						key = key + "_" + pmdorg.getPkValue();
					} else if (adminorg != null) {
						key = key + "_" + adminorg.getPkValue();
					}

					List<ExtendedDataEntity> billDataList = new ArrayList<ExtendedDataEntity>(10);
					if (repeatMap.containsKey(key)) {
						billDataList = repeatMap.get(key);
					}
					billDataList.add(dy);
					repeatMap.put(key, billDataList);
				}

			}

			if (CollectionUtils.isEmpty(employeeIds)) {
				return;
			}

			DynamicObject[] employees = new PerffileApplicationService().getEmployeeByIds(employeeIds);
			// When an employee id appears more than once, the first loaded object is kept.
			Map<Long, DynamicObject> employeeMap = Arrays.stream(employees)
					.collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (k1, k2) -> k1));

			repeatMap.forEach((key, value) -> {
				// Each row in a group of two or more gets its own error, so every clashing row is
				// reported, not just the later ones.
				if (value.size() > 1) {

					value.forEach(data -> {
						DynamicObject assignment = data.getDataEntity()
								.getDynamicObject("assignment");
						if (assignment == null) {
							addFatalErrorMessage(data,
									ResManager.loadKDString("组织分配不能为空。", "PerffileSaveValidator_0",
											"opmc-pmd-opplugin", new Object[0]));

						} else {
							long employeeId = assignment.getLong("employee.id");

							DynamicObject employee = employeeMap.get(employeeId);
							addFatalErrorMessage(data,
									ResManager.loadKDString(
											"%1$s(%2$s)：不支持对同一员工的多个主任职同时新增档案。",
											"PerffileSaveValidator_1", "opmc-pmd-opplugin", new Object[] {
													employee.getString("name"),
													employee.getString("empnumber") }));

						}

					});
				}

			});

		}

	}
}
