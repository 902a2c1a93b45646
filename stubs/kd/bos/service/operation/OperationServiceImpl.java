/*
 * Stand-in for the platform's operation service: runs an operation the way the platform does. The
 * operations and their plug-ins are read from the module's form metadata, operations.tsv.
 */
package kd.bos.service.operation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceImpl {

	public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
		// operation key, entity, operation type, plug-in class
		String[] operation = findOperation(operationKey);
		OperationResult result = new OperationResult();
		HRDataBaseOp plugin;
		try {
			plugin = (HRDataBaseOp) Class.forName(operation[3]).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		plugin.initialize(option, result);
		plugin.onPreparePropertys(new PreparePropertysEventArgs());
		AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
		plugin.onAddValidators(validatorArgs);

		ExtendedDataEntity[] all = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
		Set<ExtendedDataEntity> failed = new HashSet<>(16);
		for (AbstractValidator validator : validatorArgs.getValidators()) {
			validator.validate(all, operationKey, option, result, failed);
		}
		List<ExtendedDataEntity> valid = new ArrayList<>(Arrays.asList(all));
		valid.removeAll(failed);
		if (valid.isEmpty()) {
			return result;
		}
		DynamicObject[] rows = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

		plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, valid));
		BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, rows);
		// This stub opens no database transaction around beginOperationTransaction and
		// endOperationTransaction, unlike the platform, which runs the operation's work between
		// them inside one.
		plugin.beginOperationTransaction(beginArgs);
		if (!beginArgs.isCancelOperation()) {
			if ("save".equals(operation[2])) {
				new HRBaseServiceHelper(operation[1]).save(rows);
			}
			for (DynamicObject row : rows) {
				result.getSuccessPkIds().add(row.getPkValue());
			}
			result.setBillCount(rows.length);
		}
		plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, rows));
		plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, rows));
		return result;
	}

	private static String[] findOperation(String operationKey) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				OperationServiceImpl.class.getResourceAsStream("/operations.tsv"), StandardCharsets.UTF_8))) {
			return reader.lines().map(line -> line.split("\t")).filter(fields -> fields[0].equals(operationKey))
					.findFirst().orElseThrow(() -> new IllegalArgumentException("unknown operation: " + operationKey));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
