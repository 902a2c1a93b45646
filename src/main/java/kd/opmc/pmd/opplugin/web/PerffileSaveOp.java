/*
 * Handles the save operations for performance files (绩效档案). It registers PerffileSaveValidator on
 * top of the HRDataBaseOp validators. Before the transaction, it marks the valid entities as
 * coming from the database in two cases: a "save" that carries both the agreeSavePerffile and
 * hisOpParam options, or any "confirmchange". When the transaction begins, the platform's own
 * processing is cancelled for "perffileaddnew" and "perffilesave". A plain "save" without
 * agreeSavePerffile is cancelled too and gets an error. The save for "perffileaddnew" and
 * "perffilesave" is done through PerffileApplicationService in afterExecuteOperationTransaction,
 * and its result is merged into this operation's result.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.opplugin.validator.PerffileSaveValidator;

/**
 * @Description: 绩效档案保存操作插件类
 */
public final class PerffileSaveOp extends HRDataBaseOp {

    /**
     * op添加校验器
     * @param args
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The HRDataBaseOp validators are registered first, and the perf-file validator is added
        // after them.
        super.onAddValidators(args);
        //绩效校验器
        args.addValidator(new PerffileSaveValidator());
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        // The option checks are grouped in brackets, so "confirmchange" qualifies with no options
        // at all, while "save" needs both variables present.
        if(("save".equals(e.getOperationKey()) && getOption().containsVariable("agreeSavePerffile") && getOption().containsVariable("hisOpParam")) ||
                "confirmchange".equals(e.getOperationKey())) {
            List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
            // A null or empty list of valid entities means there is nothing to mark.
            if(ObjectUtils.isEmpty(validExtDataEntities)) {
                return;
            }
            for (ExtendedDataEntity validExtDataEntity : validExtDataEntities) {
                // Every valid entity is flagged this way, whatever state it was loaded in.
                DynamicObject dataEntity = validExtDataEntity.getDataEntity();
                // 将数据状态转为修改状态
                dataEntity.getDataEntityState().setFromDatabase(true);
            }
        }
    }

    /**
     * 操作事务开启事件
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // These two custom keys skip the platform's default processing.
        List<String>opList= Arrays.asList("perffileaddnew","perffilesave");
        //如果非特定的调用，然后调用自身的操作，则不执行任何操作
        if(opList.contains(e.getOperationKey())) {
            // Persistence for these keys is done by the service call in
            // afterExecuteOperationTransaction.
            e.setCancelOperation(true);
        }else if ("save".equals(e.getOperationKey())&& !getOption().containsVariable("agreeSavePerffile")) {
            // A plain "save" without agreeSavePerffile is cancelled, and an Error-level entry is
            // added to the operation result.
            e.setCancelOperation(true);
            ValidationErrorInfo operateErrorInfo = new ValidationErrorInfo();
            operateErrorInfo.setErrorLevel(ErrorLevel.Error.toString());
            operateErrorInfo.setMessage(" this is error call,please call perffilesave or perffileaddnew OP");
            //如果失败，则添加错误信息
            this.getOperationResult().addErrorInfo(operateErrorInfo);
        }
    }

    /**
     * 操作事务结束事件
     * @param e
     */
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if("perffileaddnew".equals(e.getOperationKey())) {
            DynamicObject[] dataEntities = e.getDataEntities();
            PerffileApplicationService perffileApplicationService = new PerffileApplicationService();
            // A missing option falls back to "false". Boolean.parseBoolean ignores case, so "TRUE"
            // enables it, while a value such as "yes" parses to false.
            String appendInfo = getOption().getVariableValue("perffileappendemployeeinfo", "false");
            if (Boolean.parseBoolean(appendInfo)) {
                perffileApplicationService.setPerfFileFields(dataEntities);
            }
            String isAddNew = getOption().getVariableValue("isaddnew", "false");
            String hadPreVaildate = getOption().getVariableValue("hadprevaildate", "false");
            // The isaddnew and hadprevaildate flags are parsed the same way, defaulting to false,
            // and passed to the service together with the raw data entities.
            OperationResult operationResult = perffileApplicationService.save(dataEntities, Boolean.parseBoolean(isAddNew), Boolean.parseBoolean(hadPreVaildate));
            //设置操作结果
            this.getOperationResult().setBillCount(0);
            // The count and success ids are reset before the merge, so those values come from the
            // service's OperationResult.
            this.getOperationResult().setSuccessPkIds(new ArrayList<>(10));
            this.getOperationResult().mergeOperateResult(operationResult);
        } else if("perffilesave".equals(e.getOperationKey())) {
            DynamicObject[] dataEntities = e.getDataEntities();
            PerffileApplicationService perffileApplicationService = new PerffileApplicationService();
            String appendInfo = getOption().getVariableValue("perffileappendemployeeinfo", "false");
            if (Boolean.parseBoolean(appendInfo)) {
                perffileApplicationService.setPerfFileFields(dataEntities);
            }
            String isAddNew = getOption().getVariableValue("isaddnew", "false");
            String hadPreVaildate = getOption().getVariableValue("hadprevaildate", "false");
            OperationResult operationResult = perffileApplicationService.save(dataEntities, Boolean.parseBoolean(isAddNew), Boolean.parseBoolean(hadPreVaildate));
            // Only the perffilesave branch copies the current bill numbers onto the service result
            // before merging, so the merged result keeps them. The perffileaddnew branch does not
            // do this.
            operationResult.setBillNos(this.getOperationResult().getBillNos());
            //设置操作结果
            this.getOperationResult().setBillCount(0);
            this.getOperationResult().setSuccessPkIds(new ArrayList<>(10));
            this.getOperationResult().mergeOperateResult(operationResult);
        }
        /**
         * todo 此段代码可以进行优化
         */
        if (getOption().containsVariable("is_save")) {
            String isSave = getOption().getVariableValue("is_save");
            if (!ObjectUtils.isEmpty(isSave) && "true".equals(isSave)) {
                return;
            }
        }
    }
}
