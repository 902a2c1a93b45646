/*
 * Runs the performance-file operations end to end through
 * OperationServiceImpl.localInvokeOperation and checks the outcome three ways: the result's
 * success pks, its error lines as formatted by messages, and the rows read back from pmd_perffile.
 * Rows are built as nested DynamicObjects with row, so a referenced record such as an employee is
 * just a row inside a field. Test data goes into the store with store before an operation runs,
 * and settings reach the operation only as string variables of an OperateOption, such as isaddnew,
 * hadprevaildate or validateResult. One test also sets the current user on the shared
 * RequestContext before its run.
 */
package kd.opmc.pmd.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Runs each operation as the platform runs it, with the plug-ins bound in operations.tsv. Each test uses its own ids. */
class PerffileOperationsTest {

	/**
	 * Reads back what an operation actually stored, independently of the result the operation
	 * returned.
	 */
	private static final HRBaseServiceHelper FILES = new HRBaseServiceHelper("pmd_perffile");

	/**
	 * Arguments alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException at
	 * namesAndValues[i + 1]; for example row("id", 3L) yields one field id = 3, and a row passed
	 * as a value becomes a reference that dotted names like employee.id read through.
	 */
	private static DynamicObject row(Object... namesAndValues) {
		DynamicObject row = new DynamicObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.set((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	private static void store(String entity, DynamicObject... rows) {
		for (DynamicObject row : rows) {
			// Marked as read from the store, the same flag PerffileApplicationService.save sets
			// when a file is not new, so the save keeps the rows under their given ids.
			row.getDataEntityState().setFromDatabase(true);
		}
		new HRBaseServiceHelper(entity).save(rows);
	}

	private static OperationResult run(String operationKey, OperateOption option, DynamicObject... rows) {
		return new OperationServiceImpl().localInvokeOperation(operationKey, rows, option);
	}

	private static List<String> messages(OperationResult result) {
		// Each error becomes "pk level message"; rows without an id, like those built by newFile,
		// show the pk as null.
		return result.getAllErrorInfo().stream().map(e -> e.getPkValue() + " " + e.getErrorLevel() + " " + e.getMessage())
				.collect(Collectors.toList());
	}

	/**
	 * An unsaved file with no id, a primary position relation, pmdorg 3 and an assignment carrying
	 * the employee; setPerfFileFields copies exactly this assignment.employee onto the file's
	 * employee field.
	 */
	private static DynamicObject newFile(long assignmentId, long employeeId) {
		return row("empposrel", row("isprimary", true), "pmdorg", row("id", 3L),
				"assignment", row("id", assignmentId, "employee", row("id", employeeId)));
	}

	private static DynamicObject file(long id, long employeeId) {
		// The shape of an already stored file: id, archive status "1" and the employee reference.
		return row("id", id, "archivesstatus", "1", "employee", row("id", employeeId));
	}

	@Test
	void addNewSavesFilesButRefusesTwoOnOnePrimaryAssignment() {
		store("pmd_employee", row("id", 111L, "name", "张三", "empnumber", "E111"));
		OperateOption option = OperateOption.create();
		option.setVariableValue("isaddnew", "true");
		option.setVariableValue("perffileappendemployeeinfo", "true");

		// Employee 112 is never stored in pmd_employee, yet the expected result still has both
		// files succeeding.
		OperationResult saved = run("perffileaddnew", option, newFile(101, 111), newFile(102, 112));
		assertTrue(saved.isSuccess());
		assertEquals(2, saved.getSuccessPkIds().size());
		DynamicObject first = FILES.loadOne(saved.getSuccessPkIds().get(0));
		assertEquals(111L, first.getLong("employee.id"));

		// Both rows name assignment 103 of employee 111, so both are expected to be refused with a
		// fatal error; the name and number in the message are those of the employee stored at the
		// start of this test.
		OperationResult refused = run("perffileaddnew", option, newFile(103, 111), newFile(103, 111));
		assertEquals(List.of("null FatalError 张三(E111)：不支持对同一员工的多个主任职同时新增档案。",
				"null FatalError 张三(E111)：不支持对同一员工的多个主任职同时新增档案。"), messages(refused));
		assertTrue(refused.getSuccessPkIds().isEmpty());

		// The same option object is reused, so isaddnew and perffileappendemployeeinfo stay set
		// and only hadprevaildate is added; with it the identical pair is expected to pass.
		option.setVariableValue("hadprevaildate", "true");
		OperationResult prevalidated = run("perffileaddnew", option, newFile(103, 111), newFile(103, 111));
		assertTrue(prevalidated.isSuccess());
		assertEquals(2, prevalidated.getSuccessPkIds().size());
	}

	@Test
	void perffileSaveChangesTheStoredFileInPlace() {
		store("pmd_perffile", file(201L, 211L));
		DynamicObject changed = file(201L, 211L);
		changed.set("archivesstatus", "2");

		OperationResult result = run("perffilesave", OperateOption.create(), changed);
		assertTrue(result.isSuccess());
		assertEquals(List.of(201L), result.getSuccessPkIds());
		assertEquals("2", FILES.loadOne(201L).getString("archivesstatus"));
		// Exactly one file for employee 211 shows the save replaced file 201 instead of adding a
		// second row.
		assertEquals(1, FILES.query(new QFilter("employee.id", "=", 211L)).length);
	}

	@Test
	void confirmChangeReplacesTheFileAndPlainSaveIsRefused() {
		store("pmd_perffile", file(301L, 311L));
		DynamicObject changed = file(301L, 311L);
		changed.set("archivesstatus", "2");

		assertTrue(run("confirmchange", OperateOption.create(), changed).isSuccess());
		assertEquals("2", FILES.loadOne(301L).getString("archivesstatus"));
		assertEquals(1, FILES.query(new QFilter("employee.id", "=", 311L)).length);

		// A plain save is expected to fail; the two spaces in the expected line come from the
		// message itself starting with a space.
		OperationResult plain = run("save", OperateOption.create(), file(301L, 311L));
		assertFalse(plain.isSuccess());
		assertEquals(List.of("null Error  this is error call,please call perffilesave or perffileaddnew OP"), messages(plain));
		// Still one file, so the refused save left the stored row untouched.
		assertEquals(1, FILES.query(new QFilter("employee.id", "=", 311L)).length);
	}

	@Test
	void deleteRefusesReferencedFilesAndDeletesTheRest() {
		store("pmd_perffile", file(401L, 411L), file(402L, 412L), file(403L, 413L));
		// The assessment object refers to its file through perfile and the activity object through
		// perffile, the same field names PerfFileEvaluObjectApplicationService filters on; the
		// nested employee supplies the name and number shown in the error.
		store("pmd_assessobject", row("id", 451L, "perfile", row("id", 401L, "employee", row("name", "张三", "empnumber", "E411"))));
		store("pmd_actevalobject", row("id", 461L, "perffile", row("id", 402L, "employee", row("name", "李四", "empnumber", "E412"))));

		// Errors carry the pks 401 and 402 because the files here have ids, and only file 403,
		// referenced by nothing, is expected to be deleted.
		OperationResult result = run("delete", OperateOption.create(), file(401L, 411L), file(402L, 412L), file(403L, 413L));
		assertEquals(List.of("401 Error 张三(E411)：档案已被“考核计划”引用，不支持删除。",
				"402 Error 李四(E412)：档案已被“考核活动”引用，不支持删除。"), messages(result));
		assertNotNull(FILES.loadOne(401L));
		assertNotNull(FILES.loadOne(402L));
		assertNull(FILES.loadOne(403L));
	}

	@Test
	void modifySetsTheNewArchiveStatusThroughTheNestedSave() {
		store("pmd_perffile", file(501L, 511L));
		// User 77 is expected back as the stored file's modifier.
		RequestContext.get().setCurrUserId(77L);

		// The operation row is not a file: pmdfile points through boid to stored file 501, and
		// newarchivesstatus 2 is expected to land on that file.
		OperationResult result = run("perffilemodify", OperateOption.create(),
				row("pmdfile", row("id", 599L, "boid", 501L, "sourcevid", 501L), "newarchivesstatus", 2L));
		assertTrue(result.isSuccess());
		DynamicObject saved = FILES.loadOne(501L);
		assertEquals(2, saved.getInt("archivesstatus"));
		assertEquals(77L, saved.getLong("modifier"));
		assertNotNull(saved.get("modifytime"));

	}

	@Test
	void importReportsItsOwnErrorsAndTheCertificateRefusal() {
		OperateOption option = OperateOption.create();
		// Maps row pk 601 to the code depempEmpty; the expected errors for 601 are checked below.
		option.setVariableValue("validateResult", "{\"601\": \"depempEmpty\"}");

		OperationResult result = run("perffileimport", option,
				row("id", 601L, "employee", row("id", 611L, "globalperson", row("id", 691L))),
				row("id", 602L, "employee", row("id", 612L, "globalperson", row("id", 692L)),
						"pmdperson", row("id", 8L, "bussinessfield", row("id", 105010L))));
		// Both rows end with a fatal error, row 601 after its two own errors, and the last
		// assertion expects row 602 not to have been stored.
		assertEquals(List.of("601 Error 没有关联到有效的组织人。", "601 Error 请填写“绩效人员组”。",
				"601 FatalError 审核失败。", "602 FatalError 审核失败。"), messages(result));
		// This is the text PersonCertCommonHelper.message gives once someone is refused, and it is
		// expected in the option variable showWarningTip.
		assertEquals("人员证书不足，部分人员未能取得证书。", option.getVariableValue("showWarningTip"));
		assertNull(FILES.loadOne(602L));
	}
}
