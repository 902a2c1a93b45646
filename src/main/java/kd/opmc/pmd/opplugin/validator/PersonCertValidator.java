/*
 * Runs a certificate check over the rows being processed and turns the outcome into fatal errors
 * per row, plus an optional warning text. PersonCertCommonHelper.verifyCert returns the person ids
 * that failed and the ids that still need a count check. The ids needing a count check go to
 * verifyCertCount, whose result can forbid persons missing from its EXISTID list. Rows are matched
 * by employee.globalperson.id. The last helper result decides whether a warning message is stored
 * in the option variable showWarningTip.
 */
package kd.opmc.pmd.opplugin.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

public class PersonCertValidator extends AbstractValidator {

	private static final Log LOGGER = LogFactory.getLog(PersonCertValidator.class);

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (dataEntities == null || dataEntities.length == 0) {
			return;
		}

		validatePerfFileImportCert(dataEntities);
	}

	private void validatePerfFileImportCert(ExtendedDataEntity[] dataEntities) {

		List<DynamicObject> files = new ArrayList<>(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject data = dataEntity.getDataEntity();
			files.add(data);
		}

		Map<String, Object> veryfiResult = PersonCertCommonHelper.verifyCert(files);
		// Both sets hold global person ids, which are compared with each row's
		// employee.globalperson.id.
		Set<Long> failList = (Set<Long>) veryfiResult.get("failList");
		Set<Long> requireList = (Set<Long>) veryfiResult.get("requireList");

		if (failList != null) {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				Long pid = dataEntity.getDataEntity().getLong("employee.globalperson.id");
				if (failList.contains(pid)) {
					LOGGER.info("[cert]:validateSalaryfileImportCert cert fail,pid={}", pid);
					addFatalErrorMessage(dataEntity,
							ResManager.loadKDString("审核失败。", "PersonCertValidator_0", "opmc-pmd-opplugin", new Object[0]));
				}
			}
		} else {
			// A missing failList becomes an empty set, so the later contains check in the count
			// branch has a set to query.
			failList = new HashSet<>(16);
		}

		if (requireList != null && requireList.size() > 0) {
			veryfiResult = PersonCertCommonHelper.verifyCertCount(Arrays.asList(requireList.toArray()));
			// Only an infoType of FORBIDDEN, compared ignoring case, rejects rows; any other value
			// leaves every row untouched.
			if (HRStringUtils.equalsIgnoreCase((String) ((Map) veryfiResult.get("DATA")).get("infoType"), "FORBIDDEN")) {
				List<Long> existeds = (List<Long>) veryfiResult.get("EXISTID");
				if (requireList != null) {
					for (ExtendedDataEntity dataEntity : dataEntities) {
						Long pid = dataEntity.getDataEntity().getLong("employee.globalperson.id");
						if (existeds != null && !existeds.contains(pid)) {
							// Rows already rejected through failList are skipped, so one row never
							// gets the same message twice.
							if (!failList.contains(pid)) {
								LOGGER.info("[cert]:validateSalaryfileImportCert cert fail,pid={}", pid);
								addFatalErrorMessage(dataEntity,
										ResManager.loadKDString("审核失败。", "PersonCertValidator_0", "opmc-pmd-opplugin", new Object[0]));
							}
						}
					}
				}
			}
		}

		// veryfiResult holds the verifyCertCount result when that call ran, otherwise the
		// verifyCert result. Its DATA map is preferred, and MSG is used when DATA is absent.
		Map<String, String> checkCountMap = (Map<String, String>) veryfiResult.get("DATA") != null
				? (Map<String, String>) veryfiResult.get("DATA")
				: (Map<String, String>) veryfiResult.get("MSG");

		// showMessage must be exactly the string true for the message to be passed on.
		if ("true".equals(checkCountMap.get("showMessage"))) {
			getOption().setVariableValue("showWarningTip", checkCountMap.get("message"));
		}
	}
}
