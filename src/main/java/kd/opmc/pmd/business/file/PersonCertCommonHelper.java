/*
 * Asks the licence server about person certificates and shapes its answers as the certificate
 * validator and the delete operation read them. Every answer comes from the server.
 */
package kd.opmc.pmd.business.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.LicenseServer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 人员证书校验
 */
public final class PersonCertCommonHelper {

	private static final Log LOGGER = LogFactory.getLog(PersonCertCommonHelper.class);

	private PersonCertCommonHelper() {
	}

	/**
	 * 校验档案员工的人员证书：failList 为被拒绝的人员，requireList 为尚无证书、需校验数量的人员
	 */
	public static Map<String, Object> verifyCert(List<DynamicObject> files) {
		// A set, so files of several employees of one global person ask about that person once.
		Set<Long> personIds = files.stream().map(file -> file.getLong("employee.globalperson.id"))
				.collect(Collectors.toSet());
		Set<Long> failList = LicenseServer.refused(personIds);
		// requireList is asked minus holders minus refused; for example persons {1,2,3} with
		// holder 1 and refused 2 give requireList {3} and failList {2}.
		Set<Long> requireList = new HashSet<>(personIds);
		requireList.removeAll(LicenseServer.holders(personIds));
		requireList.removeAll(failList);
		Map<String, Object> result = new HashMap<>(4);
		result.put("failList", failList);
		result.put("requireList", requireList);
		// The message only shows when someone is refused; persons who merely lack a certificate do
		// not trigger it.
		result.put("MSG", message(!failList.isEmpty()));
		return result;
	}

	/**
	 * 为尚无证书的人员申请证书；未能全部取得时 infoType 为 FORBIDDEN，EXISTID 为持有证书的人员
	 */
	public static Map<String, Object> verifyCertCount(List<Object> personIds) {
		// Each id must be a Long, otherwise the cast throws ClassCastException.
		Set<Long> requireIds = personIds.stream().map(id -> (Long) id).collect(Collectors.toSet());
		// Holders are taken out of the request, so take is only asked for persons without a
		// certificate, and whatever it grants is appended.
		List<Long> existIds = new ArrayList<>(LicenseServer.holders(requireIds));
		requireIds.removeAll(existIds);
		existIds.addAll(LicenseServer.take(requireIds));
		// Example: asked {1,2,3}, holder 1 and take granting {2} give existIds [1,2] and
		// requireIds {2,3}, so 3 is missing and the answer is FORBIDDEN; an empty request gives
		// PASS.
		boolean forbidden = !existIds.containsAll(requireIds);
		Map<String, String> data = message(forbidden);
		data.put("infoType", forbidden ? "FORBIDDEN" : "PASS");
		Map<String, Object> result = new HashMap<>(4);
		result.put("DATA", data);
		result.put("EXISTID", existIds);
		return result;
	}

	/**
	 * 为员工占用证书，并释放员工的证书
	 */
	public static void calCertByEmployeeId(Set<Long> takeEmpIds, Set<Long> releaseEmpIds) {
		// Take runs before release, both even for empty sets; the log only records a call for
		// which ids were asked.
		log("take", takeEmpIds, LicenseServer.take(takeEmpIds));
		log("release", releaseEmpIds, LicenseServer.release(releaseEmpIds));
	}

	private static void log(String action, Collection<Long> asked, Collection<Long> done) {
		if (!asked.isEmpty()) {
			LOGGER.info("[cert]:{} asked={}, done={}", action, asked, done);
		}
	}

	private static Map<String, String> message(boolean refused) {
		Map<String, String> message = new HashMap<>(4);
		// showMessage is the text "true" or "false", and message is empty when nobody was refused.
		message.put("showMessage", String.valueOf(refused));
		message.put("message", refused ? ResManager.loadKDString("人员证书不足，部分人员未能取得证书。",
				"PersonCertCommonHelper_0", "opmc-pmd-business", new Object[0]) : "");
		return message;
	}
}
