/*
 * Lets a user query inventory inspection execution details, show them in the "plandetail" entry
 * and generate inventory inspection applications from the selected rows. A search click clears the
 * old state, builds QFilters, and splits them into scheme conditions and dataset conditions in
 * getInvSchemes. Each matching scheme is then mapped to a data source, and its rows are written
 * into one shared DataSetBuilder, sorted, cached in the page cache and handed to an extension
 * plugin that fills the entry. Generation is two-step: the draw operation only validates and asks
 * for confirmation, and the confirm callback runs draw, which builds details per scheme inside one
 * new transaction. The page cache carries the dataset cache ids, "incheck" and "targetIds" between
 * these calls, and clearCache resets them on every search, dispose and close.
 */
package kd.qmc.qcnp.formplugin.inventory;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.StringUtils;
import kd.qmc.qcbd.business.commonmodel.helper.invhelper.InventoryInspHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.OrgUnitUtil;
import kd.qmc.qcnp.business.helper.datasource.AbstractDataSource;
import kd.qmc.qcnp.business.helper.datasource.IDataSource;
import kd.qmc.qcnp.business.helper.datasource.ImmInvModelHelper;
import kd.qmc.qcnp.business.helper.datasource.args.InvGlobalArgs;
import kd.qmc.qcnp.business.helper.datasource.args.SchemeParamArgs;

/**
 * 库存请检明细-表单插件
 *
 * @说明 用于手工执行库存请检明细表单
 */
public class InventoryExePlanFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(InventoryExePlanFormPlugin.class);

    /**
     * Page cache keys under which the Algo cache ids of the inspection-info and plan-detail
     * datasets are kept, so that removeDatasetCache can later read the id back and free the cached
     * data.
     */
    private static final String INSPINFO_CACHEID = "inspinfoCacheid";
    private static final String PLANDETAIL_CACHEID = "plandetailCacheid";
    /**
     * Callback id of the confirm shown after a successful generation; answering Yes opens the list
     * of the generated applications.
     */
    private static final String SHOW_INSPECT_APPLAN = "showInspectApplan";
    private static final String FILTERCONTAINER = "filtercontainerap";
    /**
     * Callback id of the confirm shown by beforeDraw; only a Yes answer to it reaches draw.
     */
    private static final String DRAW_CALLID = "drawCallid";
    /**
     * Keys of the validation result map. validSelectData(List) only ever stores TRUE under them,
     * so an empty map means every check passed.
     */
    private static final String MUST_INPUT_ERR = "mustInputErr";
    private static final String REPEAT_ERR = "repeatErr";
    private static final String INCHECK_ERR = "incheckErr";

    /**
     * Field name of the scheme column in the filter container, used both to attach the status and
     * enable filter to its dropdown and to find the column that receives the default scheme.
     */
    private static final String EXESCHEME_NAME = "exescheme.name";


    @Override
    public void initialize() {
        super.initialize();
        // The filter container listeners are registered here, before data binding, so the initial
        // search triggered from afterBindData already has them in place.
        initCondContainer();
    }

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These three base-data fields get their selection lists narrowed in beforeF7Select; a
        // field whose control is not found on the view is skipped.
        this.addF7Listener(this, "inspecorg","unit","applyorg");
    }

    /**
     * 数据绑定
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Re-runs the container search with its cached filter values so the entry is populated
        // when the form opens.
        refresh();
    }

    /**
     * 基础资料选择前
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            case "inspecorg":
                inspectOrgBeforeF7(e);
                break;
            case "unit":
                unitBeforeF7(e);
                break;
            case "applyorg":
                applyOrgBeforeF7(e);
                break;
            default:
                break;
        }
    }

    /**
     * 数据变化
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] changeDataArr = e.getChangeSet();
        // The change set can hold several rows, so each changed row is handled separately; only
        // applyorg has a handler.
        for (ChangeData changeData : changeDataArr) {
            switch (name) {
                case "applyorg":
                    applyOrgChange(changeData);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 操作事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // refresh repeats the search; draw only validates and asks for confirmation, because the
        // actual generation happens in confirmCallBack; dispose and close both drop the cached
        // datasets and the entry rows.
        switch (operateKey) {
            case "refresh":
                refresh();
                break;
            case "draw":
                this.beforeDraw();
                break;
            case "dispose":
            case "close":
                clearCache();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出窗的回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if (SHOW_INSPECT_APPLAN.equals(callBackId) && event.getResult().equals(MessageBoxResult.Yes)) {
            // draw stored the generated application ids as a JSON array just before showing this
            // confirm, so they are parsed back here.
            String targetIdStr = getPageCache().get("targetIds");
            List targetIds = (List) JSON.parse(targetIdStr);
            InventoryInspHelper.showInspectPlanList(this.getView(), targetIds);
        } else if (DRAW_CALLID.equals(callBackId) && event.getResult().equals(MessageBoxResult.Yes)) {
            // Second step of generation, reached only after beforeDraw validated the selection and
            // the user confirmed.
            this.draw();
        }
    }

    /**
     * 注册基础资料选择监听
     *
     * @param listener
     * @param f7Name
     */
    private void addF7Listener(BeforeF7SelectListener listener, String... f7Name) {
        for (String name : f7Name) {
            BasedataEdit f7Control = this.getView().getControl(name);
            // A missing control is skipped rather than failing, so listing a field that is not on
            // the form is harmless.
            if (null != f7Control) {
                f7Control.addBeforeF7SelectListener(listener);
            }
        }
    }

    /**
     * 初始化条件过滤容器
     */
    private void initCondContainer() {
        FilterContainer container = this.getControl(FILTERCONTAINER);
        if (null == container) {
            return;
        }
        // Binding the container to the filter-model entity makes its filter columns come from that
        // entity instead of from this form.
        container.setBillFormId("qcnp_invinsp_filtermodel");
        container.setEntityId("qcnp_invinsp_filtermodel");
        // 点击查询事件监听
        this.addSearchClickListener(container);
         //设置下拉框过滤
        container.addSetFilterListeners((SetFilterEvent evt) -> {
            CommonBaseDataFilterColumn col = (CommonBaseDataFilterColumn) evt.getSource();
            List<QFilter> qfilterLst = new ArrayList<>();
            // Only the scheme column gets custom filters; for any other column the list stays
            // empty and nothing is set on the event.
            switch(col.getFieldName()) {
                case EXESCHEME_NAME:
                    setExeschemeFilter(qfilterLst);
                    break;
                default:
                    break;
            }
            if(qfilterLst.size()>0) {
                evt.setCustomQFilters(qfilterLst);
            }
        });
        // Every F7 opened from the container receives the isshowdisabled parameter set to "true".
        container.addBeforeF7SelectListener(evt -> evt.getCustomParams().put("isshowdisabled", "true"));
        // 初始化默认查询条件
        container.addFilterContainerInitListener(evt -> {
            // Loads the schemes for the current org with an empty filter list, ordered by number;
            // the first one's primary key becomes the default value of the scheme column. With an
            // empty list the loop in getInvSchemes never touches the null dataset filter list.
            DynamicObject[] invSchemes = getInvSchemes(new LinkedList<>(), null, "number");
            if (ArrayUtils.isNotEmpty(invSchemes)) {
                List<FilterColumn> filterColumns = evt.getCommonFilterColumns();
                FilterColumn exeSchemeFilter = filterColumns.stream()
                        .filter(x -> EXESCHEME_NAME.equalsIgnoreCase(x.getFieldName())).findFirst().get();
                exeSchemeFilter.setDefaultValues(new Object[]{invSchemes[0].getPkValue().toString()});
            }
        });


    }

    /**
     * 获取执行明细的数据集
     *
     * @param invGlobalArgs
     * @param sourceMap
     * @param invSchemeArr
     * @param dataSetFilters
     * @param clickSearchFilter
     */
    private void getExePlanDetail(InvGlobalArgs invGlobalArgs,
                                  Map<Object, AbstractDataSource> sourceMap,
                                  DynamicObject[] invSchemeArr,
                                  List<QFilter> dataSetFilters,
                                  List<QFilter> clickSearchFilter) {
        // 插件扩展 -- 获取数据集构建器
        PluginProxy<IDataSource> pluginProxy = ImmInvModelHelper.getDataSourcePluginProxy(null);
        // The replace call returns a list of builders; the last entry is taken as the single
        // builder that every scheme in the loop writes its rows into.
        List<DataSetBuilder> dataSetBuilders = pluginProxy.callReplaceIfPresent(plugin -> plugin.getDataSetBuilder());
        // 取出builder
        DataSetBuilder dataSetBuilder = dataSetBuilders.get(dataSetBuilders.size() - 1);
        // Created once per query and passed to getInvMat on each scheme iteration, so all schemes
        // of this query share it.
        Map<Long, List<Long>> matMap = new HashMap<>(16);

        // For each scheme: fetch its dataset through its own data source, skip it when empty, keep
        // only materials that need inventory sampling, skip it when nothing remains, then append
        // its rows to the shared builder.
        for (DynamicObject invScheme : invSchemeArr) {
            logger.info("执行方案" + invScheme.toString());
            AbstractDataSource dataSource = sourceMap.get(invScheme.getPkValue());
            DataSet dataSet = ImmInvModelHelper.getSchemeDataSet(invGlobalArgs, invScheme, dataSource);
            if (null == dataSet || dataSet.isEmpty()) {
                continue;
            }
            List<Long> matIdList = this.getMatInspList(null, matMap);
            logger.info("过滤用物料id" + matIdList);
            // 过滤过需要库存抽检的物料ID
            DataSet filterDataSet = ImmInvModelHelper.filterMatInsp(invScheme, dataSet, matIdList);
            if (null == filterDataSet || !filterDataSet.hasNext()) {
                continue;
            }
            // The inspection-info dataset is loaded once and then served from the page cache for
            // later schemes and later searches until clearCache frees it.
            CachedDataSet inspInfoDataSet = this.getInspInfoDataSet();
            // 方案条件及基础数据信息
            SchemeParamArgs schemeParamArgs = new SchemeParamArgs(invScheme, inspInfoDataSet, dataSetFilters,
                    clickSearchFilter);
            // 创建执行明细行
            ImmInvModelHelper.buildRow(invScheme, dataSource, filterDataSet, schemeParamArgs, dataSetBuilder, null);
        }
        // 循环完成后作排序操作
        DataSet orderByDataSet = dataSetBuilder.build().orderBy(new String[]{"invscheme", "nextinspdate"});
        // Cached under PLANDETAIL_CACHEID so that clearCache can release it before the next
        // search.
        CachedDataSet cachedDataSet = ImmInvModelHelper.cacheDataSet(orderByDataSet, PLANDETAIL_CACHEID, this.getPageCache());
        logger.info("缓存dataset数据大小" + cachedDataSet.getRowCount());
        // 补全预留数量和可用数量
        DataSet resultDataSet = ImmInvModelHelper.completeInvInfo(cachedDataSet, invSchemeArr, invGlobalArgs.getUserId());
        logger.info("补全预留数量和可用数量结束");
        // The entry rows are written by the data-source extension plugin rather than by this
        // class.
        this.createEntry(resultDataSet);
        logger.info("刷新检验明细");
    }

    /**
     * 刷新
     */
    private void refresh() {

        FilterContainer container = this.getControl(FILTERCONTAINER);
        FilterContainerFilterValues cachedFilter = container.getCachedFilterValues();
        FilterKeyValueCollections fastFilter = cachedFilter.getFastFilterValues();
        FilterKeyValueCollections otherFilter = cachedFilter.getOtherFilterValues();
        // A "customfilter" key in the other-filter values means the user is on the common filter,
        // so commonSearch is used; any other key is treated as a saved scheme and replayed with
        // schemeSearch.
        if ("customfilter".equalsIgnoreCase(otherFilter.getFilterKey())) {
            container.commonSearch(fastFilter.createFilterValuesList(), otherFilter.createFilterValuesList(),
                    this.getView().getEntityId());
        } else {
            container.schemeSearch(fastFilter.createFilterValuesList(), otherFilter.createFilterValuesList(),
                    this.getView().getEntityId());
        }
    }

    /**
     * 创建表单分录
     *
     * @param dataSet
     */
    private void createEntry(DataSet dataSet) {
        // 插件扩展 -- 创建分录
        PluginProxy<IDataSource> pluginProxy = ImmInvModelHelper.getDataSourcePluginProxy(null);
        // The lambda returns null only because the replace call expects a result; createEntry
        // itself writes the rows into this form.
        pluginProxy.callReplaceIfPresent(plugin -> {
            plugin.createEntry(dataSet, this);
            return null;
        });
    }

    /**
     * 按选中的明细生成库存请检申请单
     */
    private void draw() {
        // 获取选中的数据行
        List<DynamicObject> selectList = getSelectData();
        // 返回生成的库存请检单的id
        List<Long> targetIds = new LinkedList<>();
        // targetIds is passed into InvGlobalArgs and also filled below with the ids returned by
        // buildExeDetail.
        Long curUserId = RequestContext.get().getCurrUserId();
        Long curOrgId = RequestContext.get().getOrgId();
        InvGlobalArgs invGlobalArgs = new InvGlobalArgs(curUserId, curOrgId,
                this.getClass().getName(), targetIds);
        // 根据方案分组
        Map<Object, List<DynamicObject>> schemeGroup = selectList.stream()
                .collect(Collectors.groupingBy(x -> x.getDynamicObject("invscheme").getPkValue()));
        // 查询方案数据
        Set<Object> invSchemeIdSet = schemeGroup.keySet();
        // Schemes are loaded once; the same objects are used for building and receive the
        // execution logs that are saved after the transaction.
        DynamicObject[] invSchemes = BusinessDataServiceHelper.load(invSchemeIdSet.toArray(new Object[0]),
                MetadataServiceHelper.getDataEntityType("qcbd_invimpschem"));
        Map<Object, DynamicObject> invSchemeMap = Arrays.stream(invSchemes)
                .collect(Collectors.toMap(DynamicObject::getPkValue, x -> x));
        String errInfo = "";
        // All schemes run in one new transaction. A failing scheme is logged as "B" and the loop
        // goes on, but any error rolls back the whole transaction and empties targetIds. For
        // example, with three schemes where the second throws, the first and third are built, then
        // rolled back, and the failure tip is shown.
        try (TXHandle h1 = TX.requiresNew()) {
            for (Map.Entry<Object, List<DynamicObject>> entry : schemeGroup.entrySet()) {
                try {
                    Object invSchemeId = entry.getKey();
                    targetIds.addAll(buildExeDetail(invGlobalArgs, invSchemeMap.get(invSchemeId), entry.getValue()));
                } catch (Exception e) {
                    // 异常无消息时也需标记失败
                    errInfo = e.getMessage() == null ? e.toString() : e.getMessage();
                    InventoryInspHelper.setExeLog(invSchemeMap.get(entry.getKey()), "B",
                            ExceptionUtils.getExceptionStackTraceMessage(e));
                }
            }
            if (StringUtils.isNotEmpty(errInfo)) {
                h1.markRollback();
                targetIds.clear();
                logger.error("errInfo" + errInfo);
            }
        }
        // 保存日志
        SaveServiceHelper.save(invSchemeMap.values().toArray(new DynamicObject[]{}));

        // On success the list is refreshed and the ids are stored for the confirm callback; for
        // example, two schemes that push three applications each give a count of 6 in the message.
        if (StringUtils.isEmpty(errInfo)) {
            refresh();
            getPageCache().put("targetIds", JSON.toJSONString(targetIds));
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(SHOW_INSPECT_APPLAN, this);
            this.getView().showConfirm(String.format(ResManager.loadKDString("已生成%s张库存请检单。请点击确认，查看库存请检单列表。",
                            "InventoryExePlanFormPlugin_1",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]),
                    targetIds.size()),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);

        } else {
            this.getView().showTipNotification(ResManager.loadKDString("生成库存请检单失败，请查询详细日志信息。",
                            "InventoryExePlanFormPlugin_7",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]));
        }
    }

    /**
     * 校验选择的数据
     */
    private Boolean validSelectData() {
        // 获取选中的数据
        List<DynamicObject> selectList = getSelectData();
        // An empty selection returns false without further checks; getSelectData has already shown
        // its tip.
        if (selectList.isEmpty()) {
            return Boolean.FALSE;
        }
        // Each error kind shows its own tip, so several tips can appear for one selection.
        Map<String, Boolean> validResMap = validSelectData(selectList);
        if (Boolean.TRUE.equals(validResMap.get(MUST_INPUT_ERR))) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("选中的数据行存在必录项未填。",
                            "InventoryExePlanFormPlugin_3",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]));
        }
        if (Boolean.TRUE.equals(validResMap.get(REPEAT_ERR))) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("选中的数据行存在重复的即时库存或物料主数据信息。",
                            "InventoryExePlanFormPlugin_4",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]));
        }
        if (Boolean.TRUE.equals(validResMap.get(INCHECK_ERR))) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("选中的数据行中存在正在进行检验的数据。",
                            "InventoryExePlanFormPlugin_5",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]));
            // The list is refreshed so that rows already under inspection show their current
            // state.
            this.refresh();
        }
        // True only when no error key was recorded.
        return validResMap.isEmpty();
    }

    /**
     * 构建执行明细
     *
     * @param invGlobalArgs
     * @param invScheme
     * @param dataList
     */
    private List buildExeDetail(InvGlobalArgs invGlobalArgs, DynamicObject invScheme,
                                List<DynamicObject> dataList) {
        logger.error("buildExeDetail");
        // A fresh inventory model is initialised per scheme, and its exedetail collection receives
        // one new row per selected plan row.
        DynamicObject invModel = ImmInvModelHelper.initInvModel(invGlobalArgs, invScheme);
        DynamicObjectCollection exeDetails = invModel.getDynamicObjectCollection("exedetail");
        DynamicObjectType objectType = exeDetails.getDynamicObjectType();
        int size = dataList.size();
        DynamicObject planRow, invModelRow;
        for (int i = 0; i < size; i++) {
            planRow = dataList.get(i);
            invModelRow = new DynamicObject(objectType);
            // Sequence numbers start at 1: three selected rows get 1, 2 and 3.
            ImmInvModelHelper.setInvModelValue(planRow, invModelRow, i + 1);
            exeDetails.add(invModelRow);
        }
        // Saving comes first because the applications are pushed from the save result; the number
        // of returned ids is then passed to saveInspInfo.
        OperationResult operationResult = ImmInvModelHelper.saveInvModel(invModel, exeDetails);
        logger.error("保存执行明细");
        List inspApplanIds = ImmInvModelHelper.autoPushInspApply(operationResult, invScheme);
        int applyCount = inspApplanIds.size();
        // 记录日志
        InventoryInspHelper.setExeLog(invScheme, "A", "");
        // 记录检验明细
        ImmInvModelHelper.saveInspInfo(invScheme, exeDetails, applyCount);
        logger.error("记录检验明细");
        // The ids of the generated applications, which draw adds to targetIds.
        return inspApplanIds;
    }

    /**
     * 构建查询条件
     *
     * @param event
     * @return
     */
    private List<QFilter> buildFilter(SearchClickEvent event) {
        FilterParameter filterParameter = event.getFilterParameter();
        // The parameter's own QFilter list is extended in place with the formatted fast filters
        // and returned.
        List<QFilter> qFilters = filterParameter.getQFilters();
        List<QFilter> formatFilter = ImmInvModelHelper.formatFastFilter(event.getFastQFilters());
        qFilters.addAll(formatFilter);
        return qFilters;
    }

    /**
     * 获取方案单条件过滤后的数据
     *
     * @param filters        条件数据
     * @param dataSetFilters 数据集过滤条件
     * @param orderBy        排序
     * @return
     */
    private DynamicObject[] getInvSchemes(List<QFilter> filters, List<QFilter> dataSetFilters,
                                          String... orderBy) {
        // Schemes are limited to the base data visible to the current org, with status C and
        // enable 1.
        QFilter schemeFilter = BaseDataServiceHelper.getBaseDataFilter("qcbd_invimpschem", RequestContext.get().getOrgId());
        schemeFilter.and("status", "=", "C");
        schemeFilter.and("enable", "=", "1");
        List<QFilter> filterRemove = new LinkedList<>();
        String property, attr;
        Map<String, String> propmap;
        // Each search filter is analysed by property: scheme properties are merged into
        // schemeFilter (inspecorg maps to quaorg), date and incheck filters go to dataSetFilters,
        // and every handled filter is collected in filterRemove. A filter with any other property
        // stays in the list.
        for (QFilter filter : filters) {
            propmap = ImmInvModelHelper.analysisProp(filter);
            property = propmap.get("property");
            attr = propmap.get("attr");
            switch (property) {
                case "exescheme":
                    ImmInvModelHelper.dealFilter(schemeFilter, ImmInvModelHelper.buildFilter("", attr, filter),
                            filterRemove, filter);
                    break;
                case "datasource":
                    ImmInvModelHelper.dealFilter(schemeFilter, ImmInvModelHelper.buildFilter("datasource", attr, filter),
                            filterRemove, filter);
                    break;
                case "inspecorg":
                    ImmInvModelHelper.dealFilter(schemeFilter, ImmInvModelHelper.buildFilter("quaorg", attr, filter),
                            filterRemove, filter);
                    break;
                case "applyorg":
                    ImmInvModelHelper.dealFilter(schemeFilter, ImmInvModelHelper.buildFilter("applyorg", attr, filter),
                            filterRemove, filter);
                    break;
                case "lastinspdate":
                case "nextinspdate":
                case "incheck":
                    this.getPageCache().put("incheck", String.valueOf(filter.getValue()));
                    ImmInvModelHelper.dealFilter(dataSetFilters, filter, filterRemove, filter);
                    break;
                default:
            }
        }
        // Removal is done after the loop so the list is not modified while it is iterated; what
        // remains goes on to getSourceMap and SchemeParamArgs.
        filters.removeAll(filterRemove);
        return InventoryInspHelper.getInvSchemes(schemeFilter, orderBy);
    }

    /**
     * 获取单据与资源的映射
     *
     * @param invSchemeArr
     * @param filters
     * @return
     */
    private Map<Object, AbstractDataSource> getSourceMap(DynamicObject[] invSchemeArr, List<QFilter> filters) {
        Map<Object, AbstractDataSource> resourceMap = new HashMap<>(16);
        for (DynamicObject invScheme : invSchemeArr) {
            // The scheme's datasource value selects the data source object; the extension then
            // adds its conditions using the remaining filters and that source's meta filter.
            String dataSourceStr = invScheme.getString("datasource");

            AbstractDataSource dataSource = ImmInvModelHelper.getDataSource(dataSourceStr);

            PluginProxy<IDataSource> pluginProxy = ImmInvModelHelper.getDataSourcePluginProxy(dataSource);
            pluginProxy.callAfter(plugin -> {
                plugin.buildFilter(filters, dataSource.getMetaFilter(), invScheme);
                return null;
            });
            // Keyed by scheme primary key, the same key getExePlanDetail uses to look the source
            // up again.
            resourceMap.put(invScheme.getPkValue(), dataSource);
        }
        return resourceMap;
    }

    /**
     * 获取检验信息的数据集
     *
     * @return
     */
    private CachedDataSet getInspInfoDataSet() {
        String inspCacheId = this.getPageCache().get(INSPINFO_CACHEID);
        // A cache id already in the page cache means the dataset was built earlier in this page,
        // so it is reused instead of queried again.
        if (StringUtils.isNotEmpty(inspCacheId)) {
            return Algo.getCacheDataSet(inspCacheId);
        }
        DataSet inspInfoDataSet = ImmInvModelHelper.getInspInfos(this.getClass().getName(), null);
        return ImmInvModelHelper.cacheDataSet(inspInfoDataSet, INSPINFO_CACHEID, this.getPageCache());
    }

    /**
     * 获取物料质检列表
     *
     * @param inspOrg
     * @param matMap
     * @return
     */
    private List<Long> getMatInspList(Long inspOrg, Map<Long, List<Long>> matMap) {
        return ImmInvModelHelper.getInvMat(this.getClass().getName(), inspOrg, matMap);
    }

    private void clearCache() {
        // Empties the entry, frees both cached datasets and removes the stored incheck value, so
        // the next search starts from nothing.
        this.getModel().deleteEntryData("plandetail");
        IPageCache pageCache = this.getPageCache();
        removeDatasetCache(PLANDETAIL_CACHEID);
        removeDatasetCache(INSPINFO_CACHEID);
        pageCache.remove("incheck");
    }

    /**
     * 移除DataSet的缓存
     *
     * @param cacheKey
     */
    private void removeDatasetCache(String cacheKey) {
        IPageCache pageCache = this.getPageCache();
        String cacheId = pageCache.get(cacheKey);
        // Both the Algo cache and the page-cache key are removed, so a second call for the same
        // key does nothing.
        if (StringUtils.isNotEmpty(cacheId)) {
            Algo.removeCacheDataSet(cacheId);
            pageCache.remove(cacheKey);
        }
    }

    /**
     * 添加查询点击事件监听器
     *
     * @param container
     */
    private void addSearchClickListener(FilterContainer container) {
        container.addSearchClickListener(searchClickEvent -> {
            // Clearing first makes every search rebuild the entry and the datasets from scratch
            // rather than adding to the previous results.
            this.clearCache();
            List<QFilter> clickSearchFilter = buildFilter(searchClickEvent);
            this.executeQuery(clickSearchFilter);
        });
    }

    /**
     * 执行查询处理
     *
     * @param clickSearchFilter 查询对应的条件
     */
    private void executeQuery(List<QFilter> clickSearchFilter) {
        List<QFilter> dataSetFilter = new LinkedList<>();
        // getInvSchemes removes the consumed conditions from clickSearchFilter and moves the
        // dataset conditions into dataSetFilter; when no scheme matches, the search ends with the
        // entry already cleared.
        DynamicObject[] invSchemeArr = getInvSchemes(clickSearchFilter, dataSetFilter);
        if (0 == invSchemeArr.length) {
            return;
        }
        Map<Object, AbstractDataSource> sourceMap = getSourceMap(invSchemeArr, clickSearchFilter);
        this.getExePlanDetail(ImmInvModelHelper.getCurrGlobalParamArgs(), sourceMap, invSchemeArr, dataSetFilter,
                clickSearchFilter);
    }

    /**
     * 申请组织修改
     *
     * @param changeData 待修改的数据
     */
    private void applyOrgChange(ChangeData changeData) {
        int rowIndex = changeData.getRowIndex();
        IDataModel model = this.getModel();
        Object applyOrg = changeData.getNewValue();
        // Clearing the apply org clears the inspection org on the same row.
        if (null == applyOrg) {
            model.setValue("inspecorg", null, rowIndex);
        } else {
            Long applyOrgId = ((DynamicObject) applyOrg).getLong("id");
            Map<Long, List<Long>> orgMap = new HashMap<>(16);
            // The first inspection org returned for the apply org is used; when there is none, the
            // row's scheme quality org is used, and otherwise the field is cleared.
            List<Long> inspIdList = ImmInvModelHelper.getInspIdList(orgMap, applyOrgId);
            if (!inspIdList.isEmpty()) {
                model.setValue("inspecorg", inspIdList.get(0), rowIndex);
            } else {
                DynamicObject invScheme = DynamicObjDataUtil.getDataModelDynamicObjectData(model,
                        "invscheme", rowIndex);
                DynamicObject quaOrg = invScheme.getDynamicObject("quaorg");
                if (null != quaOrg) {
                    model.setValue("inspecorg", quaOrg, rowIndex);
                } else {
                    model.setValue("inspecorg", null, rowIndex);
                }
            }
        }
    }

    /**
     * 检验组织F7选择前处理
     *
     * @param e 事件
     */
    private void inspectOrgBeforeF7(BeforeF7SelectEvent e) {
        int rowIndex = e.getRow();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject applyOrg = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "applyorg",
                rowIndex);
        // The inspection org list depends on the apply org, so the selection is cancelled until
        // one is chosen.
        if (null == applyOrg) {
            view.showTipNotification(ResManager.loadKDString("请选择申请组织。",
                            "InventoryExePlanFormPlugin_0",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]));
            e.setCancel(true);
        } else {
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            ListFilterParameter filterParameter = showParameter.getListFilterParameter();
            Long applyOrgId = applyOrg.getLong("id");
            Map<Long, List<Long>> orgMap = new HashMap<>(16);
            List<Long> inspIdList = ImmInvModelHelper.getInspIdList(orgMap, applyOrgId);
            // Without inspection orgs for the apply org, the list falls back to orgs with fisqc
            // equal to "1"; otherwise it shows only the returned ids.
            if (inspIdList.isEmpty()) {
                filterParameter.setFilter(new QFilter("fisqc", "=", "1"));
            } else {
                filterParameter.setFilter(new QFilter("id", "in", inspIdList));
            }
        }
    }

    /**
     * 校验选中的数据
     *
     * @param selectList 待校验数据
     * @return Map 返回校验结果的Map
     */
    private Map<String, Boolean> validSelectData(List<DynamicObject> selectList) {
        Map<String, Boolean> validResult = new HashMap<>(16);
        Set<Long> invIdSet = new HashSet<>();
        Set<Long> matIdSet = new HashSet<>();
        for (DynamicObject selectRow : selectList) {
            // A row fails the required-field check when applyqty is zero or negative, or applyorg
            // or unit is empty; for example, an applyqty of 0 sets the error.
            boolean mustInputErr = ((selectRow.getBigDecimal("applyqty").compareTo(BigDecimal.ZERO) <= 0)
                    || null == (selectRow.get("applyorg"))
                    || null == (selectRow.get("unit")));
            if (mustInputErr) {
                validResult.put(MUST_INPUT_ERR, Boolean.TRUE);
            }

            // Duplicates are checked per data source: source A by inventoryid, source B by
            // material id. Two source-A rows with the same inventoryid set REPEAT_ERR; rows from
            // other sources are not checked.
            String dataSource = selectRow.getString("datasource");
            if ("A".equals(dataSource)) {
                Long invId = selectRow.getLong("inventoryid");
                if (invIdSet.contains(invId)) {
                    validResult.put(REPEAT_ERR, Boolean.TRUE);
                }
                invIdSet.add(invId);
            } else if ("B".equals(dataSource)) {
                Long matId = selectRow.getDynamicObject("materialid").getLong("id");
                if (matIdSet.contains(matId)) {
                    validResult.put(REPEAT_ERR, Boolean.TRUE);
                }
                matIdSet.add(matId);
            }
        }
        // Inventory ids are checked for running inspections first; a hit returns at once and skips
        // the material check.
        if (!invIdSet.isEmpty()) {
            QFilter filter = new QFilter("inventoryid", "in", invIdSet)
                    .and("datasource", "=", "A");
            Boolean incheck = validIncheck(filter, validResult);
            if (incheck) {
                return validResult;
            }
        }
        if (!matIdSet.isEmpty()) {
            QFilter filter = new QFilter("materialid", "in", matIdSet)
                    .and("datasource", "=", "B");
            Boolean incheck = validIncheck(filter, validResult);
            if (incheck) {
                return validResult;
            }
        }
        return validResult;
    }

    /**
     * 校验正在检验的数据
     *
     * @param filter
     * @param validResult
     * @return
     */
    private Boolean validIncheck(QFilter filter, Map<String, Boolean> validResult) {
        DataSet inspInfos = ImmInvModelHelper.getInspInfos(this.getClass().getName(), filter.toArray());
        // Stops at the first row whose incheck is true; the dataset is closed on both the early
        // and the normal exit.
        while (inspInfos.hasNext()) {
            Row inspInfo = inspInfos.next();
            Boolean inCheck = inspInfo.getBoolean("incheck");
            if (inCheck) {
                validResult.put(INCHECK_ERR, Boolean.TRUE);
                inspInfos.close();
                return Boolean.TRUE;
            }
        }
        inspInfos.close();
        return Boolean.FALSE;
    }

    /**
     * 获取选中的数据
     *
     * @return
     */
    private List<DynamicObject> getSelectData() {
        EntryGrid grid = this.getControl("plandetail");
        int[] rows = grid.getSelectRows();
        // An empty selection shows a tip but still returns an empty list, which callers check
        // themselves.
        if (0 == rows.length) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择明细分录。",
                            "InventoryExePlanFormPlugin_2",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]));
        }
        DynamicObjectCollection planDetails = this.getModel().getEntryEntity("plandetail");
        List<DynamicObject> selectList = new LinkedList<>();
        // Selected grid indexes are used directly as positions in the entry collection.
        for (int rowIndex : rows) {
            selectList.add(planDetails.get(rowIndex));
        }
        return selectList;
    }

    /**
     * 生成单据前校验
     */
    private void beforeDraw() {
        // The confirm is shown only when the selection passed every check.
        if (this.validSelectData()) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(DRAW_CALLID, this);
            this.getView().showConfirm(ResManager.loadKDString("生成单据类型：库存请检单，点击确认继续。",
                            "InventoryExePlanFormPlugin_8",
                                    "qmc-qcnp-formplugin",
                                    new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
    }

    /**
     * 单位
     */
    private void unitBeforeF7(BeforeF7SelectEvent e) {
        int rowIndex = e.getRow();
        // 获取参数
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        // 获取datamodel
        IDataModel model = this.getModel();
        // 获取模型的物料
        DynamicObject materialId = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "materialid", rowIndex);
        DynamicObject baseunit = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "baseunit", rowIndex);
        // Without a material or base unit the list is restricted to id -1.
        if (null == materialId || null == baseunit) {
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "=", -1));
        } else {
            // Otherwise the list holds the material's multi-measure units plus its base unit; for
            // example, units 11 and 12 with base unit 10 give id in [11, 12, 10].
            QFilter qFilter = new QFilter("materialid", "=", materialId.getPkValue());
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bd_multimeasureunit", "measureunitid", new QFilter[]{qFilter});
            List<Long> unitIds = dynamicObjects.stream().map(o -> o.getLong("measureunitid")).collect(Collectors.toList());
            unitIds.add(baseunit.getLong("id"));
            qFilter = new QFilter("id", "in", unitIds);
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    /**
     * 申请组织过滤
     */
    private void applyOrgBeforeF7(BeforeF7SelectEvent e) {
        long userId = UserServiceHelper.getCurrentUserId();
        String entityName = getView().getEntityId();
        String appId = this.getView().getFormShowParameter().getAppId();
        boolean allOrgPer = OrgUnitUtil.getHasAllOrgPer(userId, appId, entityName);
        ListShowParameter showPara = (ListShowParameter) e.getFormShowParameter();
        // Users with permission on all orgs see the unfiltered list; everyone else sees only the
        // orgs they have permission for in this app and entity.
        if (allOrgPer) {
            return;
        }
        List<Long> orgList = OrgUnitUtil.getHasPerOrg(userId, appId, entityName);
        QFilter filter = new QFilter("id", "in", orgList);
        showPara.getListFilterParameter().setFilter(filter);
    }

    /**
     * 设置执行方案的过滤条件
     *
     * @param qfilterLst
     */
    private void setExeschemeFilter(List<QFilter> qfilterLst) {
        // The same status C and enable 1 conditions that getInvSchemes places on scheme loading.
        QFilter qfilter = new QFilter("status", "=", "C");
        qfilter.and("enable","=", "1");
        qfilterLst.add(qfilter);
    }
}
