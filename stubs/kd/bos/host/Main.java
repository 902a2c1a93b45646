/*
 * Stand-in for the host platform's start. It reads a JSON input, fills the in-memory store, sets
 * the current user, runs one operation on the rows and prints the result, the option and the store.
 */
package kd.bos.host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class Main {

	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();

	public static void main(String[] args) throws Exception {
		DynamicObject input = (DynamicObject) toRow(GSON.fromJson(Files.readString(Path.of(args[0])), Object.class));
		DynamicObject store = input.getDynamicObject("store");
		if (store != null) {
			store.forEach((entity, rows) -> {
				List<DynamicObject> stored = rows(rows);
				stored.forEach(row -> row.getDataEntityState().setFromDatabase(true));
				new HRBaseServiceHelper(entity).save(stored.toArray(new DynamicObject[0]));
			});
		}
		OperateOption option = OperateOption.create();
		DynamicObject variables = input.getDynamicObject("option");
		if (variables != null) {
			variables.forEach((name, value) -> option.setVariableValue(name, String.valueOf(value)));
		}
		RequestContext.get().setCurrUserId(input.getLong("user"));

		OperationResult result = new OperationServiceImpl().localInvokeOperation(input.getString("operation"),
				rows(input.get("rows")).toArray(new DynamicObject[0]), option);
		System.out.println("success: " + result.isSuccess());
		System.out.println("successPkIds: " + result.getSuccessPkIds());
		for (ValidationErrorInfo error : result.getAllErrorInfo()) {
			System.out.println("error: " + error.getPkValue() + " " + error.getErrorLevel() + " " + error.getMessage());
		}
		System.out.println("option: " + GSON.toJson(option.getVariables()));
		for (String entity : HRBaseServiceHelper.getEntityNames()) {
			System.out.println(entity + ": " + GSON.toJson(new HRBaseServiceHelper(entity).query()));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<DynamicObject> rows(Object rows) {
		return rows == null ? List.of() : (List<DynamicObject>) rows;
	}

	/** A JSON object becomes a row, so that a nested object is a referenced row. */
	@SuppressWarnings("unchecked")
	private static Object toRow(Object value) {
		if (value instanceof Map) {
			DynamicObject row = new DynamicObject();
			((Map<String, Object>) value).forEach((name, field) -> row.set(name, toRow(field)));
			return row;
		}
		if (value instanceof List) {
			((List<Object>) value).replaceAll(Main::toRow);
		}
		return value;
	}
}
