/*
 * Builds and saves the execution detail of a scheme run, and what follows from it. A run picks a
 * standard source by the scheme's datasource code, queries it and keeps the materials flagged for
 * inventory inspection. buildRow then joins the inspection info and applies the filters. The rows
 * are saved as an execution detail bill, pushed into inspection plans, and the matching inspection
 * info is marked in check. The org and material lookups cache their results in maps that the
 * caller owns.
 */
package kd.qmc.qcnp.business.helper.datasource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcnp.business.helper.datasource.args.InvGlobalArgs;
import kd.qmc.qcnp.business.helper.datasource.args.SchemeParamArgs;

/**
 * 库存请检执行明细助手
 */
public class ImmInvModelHelper {

	private static final String INSPINFO = "qcnp_invinspinfo";
	private static final String IMMINV_MODEL = "qcnp_imminv_model";
	private static final String INSPECT_PLAN = "qcnp_invinspectplan";
	private static final String DATASOURCE_POINT = "qmc.qcnp.invdatasource";
	/**
	 * One day in milliseconds; it turns the scheme's inspection cycle in days into a date offset.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * The standard sources by datasource code, one shared instance per code; any code other than A
	 * or B gives null.
	 */
	private static final Map<String, AbstractDataSource> DATA_SOURCES = new HashMap<>(4);

	static {
		DATA_SOURCES.put("A", new InvBalanceDataSource());
		DATA_SOURCES.put("B", new MaterialDataSource());
	}

	public static AbstractDataSource getDataSource(String dataSource) {
		return DATA_SOURCES.get(dataSource);
	}

	/**
	 * 数据源扩展点：标准数据源（未指定时为即时库存）加上元数据注册的扩展插件
	 */
	public static PluginProxy<IDataSource> getDataSourcePluginProxy(AbstractDataSource dataSource) {
		// With no source given, the inventory balance source (A) is the base that the registered
		// plugins extend.
		return PluginProxy.create(null == dataSource ? getDataSource("A") : dataSource, IDataSource.class, DATASOURCE_POINT);
	}

	public static DataSet getSchemeDataSet(InvGlobalArgs invGlobalArgs, DynamicObject invScheme, AbstractDataSource dataSource) {
		return dataSource.querySource(invGlobalArgs.getClassName(), invScheme);
	}

	/**
	 * 需要库存检验的物料，按检验组织缓存在 matMap 中
	 */
	public static List<Long> getInvMat(String className, Long inspOrg, Map<Long, List<Long>> matMap) {
		// computeIfAbsent runs the bd_material query only the first time an inspOrg key is seen;
		// later calls with that key get the cached list.
		return matMap.computeIfAbsent(inspOrg, org -> QueryServiceHelper.query("bd_material", "id",
				new QFilter("invinsp", "=", Boolean.TRUE).toArray())
				.stream().map(x -> x.getLong("id")).collect(Collectors.toList()));
	}

	public static DataSet filterMatInsp(DynamicObject invScheme, DataSet dataSet, List<Long> matIdList) {
		return dataSet.filter(new QFilter("materialid", "in", matIdList));
	}

	public static DataSet getInspInfos(String className, QFilter[] filters) {
		return QueryServiceHelper.queryDataSet(className, INSPINFO,
				"datasource,inventoryid,materialid,lastinspdate,incheck", filters, null);
	}

	/**
	 * 创建执行明细行：关联检验信息（上次检验日期、按方案周期算出的下次检验日期、检验中），
	 * 只保留满足数据集条件与查询条件的行，追加到 dataSetBuilder，planRows 不为空时也加入其中
	 */
	public static void buildRow(DynamicObject invScheme, AbstractDataSource dataSource, DataSet dataSet,
								SchemeParamArgs schemeParamArgs, DataSetBuilder dataSetBuilder,
								DynamicObjectCollection planRows) {
		String source = invScheme.getString("datasource");
		Map<String, Row> inspInfoMap = new HashMap<>(16);
		// The inspection info is indexed by key first, so each source row is joined by a map
		// lookup instead of a query.
		DataSet inspInfos = schemeParamArgs.getInspInfo().toDataSet();
		while (inspInfos.hasNext()) {
			Row inspInfo = inspInfos.next();
			// Each info row is keyed by its own datasource: A rows key on inventoryid, and all
			// others on materialid.
			inspInfoMap.put(inspInfoKey(inspInfo.getString("datasource"), inspInfo), inspInfo);
		}
		DataSetBuilder rowBuilder = dataSource.getDataSetBuilder();
		while (dataSet.hasNext()) {
			Row row = dataSet.next();
			// Source rows use the scheme's source for the key; for example, source A with
			// inventoryid 4001 gives A_4001.
			Row inspInfo = inspInfoMap.get(inspInfoKey(source, row));
			// A row with no info has no last date. With a last date and an inspcycle of 30, the
			// next date falls 30 × 86,400,000 ms later.
			Date lastInspDate = null == inspInfo ? null : inspInfo.getDate("lastinspdate");
			// 从未检验的行当天即到期
			Date nextInspDate = null == lastInspDate ? new Date()
					: new Date(lastInspDate.getTime() + invScheme.getLong("inspcycle") * DAY_MILLIS);
			// The values follow PLAN_FIELDS order. qty also fills baseqty and applyqty, and the
			// scheme's applyorg and quaorg fill applyorg and inspecorg. incheck is false when no
			// info exists, and reserveqty and avbqty stay null.
			rowBuilder.append(invScheme.getPkValue(), source, row.get("inventoryid"), row.get("materialid"),
					row.get("lot"), row.get("warehouse"), row.get("qty"), row.get("unit"), row.get("baseunit"),
					row.get("qty"), row.get("qty"), invScheme.getLong("applyorg"), invScheme.getLong("quaorg"),
					lastInspDate, nextInspDate, null != inspInfo && inspInfo.getBoolean("incheck"), null, null);
		}
		DataSet rows = rowBuilder.build();
		// The list is copied, so adding the search filters leaves the args' list unchanged. Data
		// set filters run first, then search filters, each one narrowing the result of the one
		// before.
		List<QFilter> filters = new ArrayList<>(schemeParamArgs.getDataSetFilters());
		filters.addAll(schemeParamArgs.getSearchFilters());
		for (QFilter filter : filters) {
			rows = rows.filter(filter);
		}
		while (rows.hasNext()) {
			Row row = rows.next();
			// Values are read back in PLAN_FIELDS order, so the caller's builder and planRows get
			// the same columns in the same order.
			Object[] values = Arrays.stream(AbstractDataSource.PLAN_FIELDS).map(row::get).toArray();
			dataSetBuilder.append(values);
			if (null != planRows) {
				DynamicObject planRow = planRows.addNew();
				for (int i = 0; i < values.length; i++) {
					planRow.set(AbstractDataSource.PLAN_FIELDS[i], values[i]);
				}
			}
		}
	}

	private static String inspInfoKey(String dataSource, Row row) {
		return dataSource + "_" + row.getLong("A".equals(dataSource) ? "inventoryid" : "materialid");
	}

	public static CachedDataSet cacheDataSet(DataSet dataSet, String cacheKey, IPageCache pageCache) {
		CachedDataSet cachedDataSet = dataSet.cache();
		// The cache id is stored in the page cache under cacheKey, so a later request can reach
		// the same cached rows.
		pageCache.put(cacheKey, cachedDataSet.getCacheId());
		return cachedDataSet;
	}

	/**
	 * 补全预留数量（即时库存的预留记录合计）和可用数量（数量减预留数量）
	 */
	public static DataSet completeInvInfo(CachedDataSet cachedDataSet, DynamicObject[] invSchemeArr, Long userId) {
		Map<Long, BigDecimal> reserveMap = new HashMap<>(16);
		// Reserves are summed per inventory id; for example, reserves of 3 and 2 on inventory 4001
		// give 5.
		for (DynamicObject reserve : QueryServiceHelper.query("im_reserverecord", "inventoryid,baseqty", null)) {
			reserveMap.merge(reserve.getLong("inventoryid"), reserve.getBigDecimal("baseqty"), BigDecimal::add);
		}
		DataSetBuilder builder = new DataSetBuilder(AbstractDataSource.PLAN_FIELDS);
		DataSet dataSet = cachedDataSet.toDataSet();
		while (dataSet.hasNext()) {
			Row row = dataSet.next();
			BigDecimal reserveQty = reserveMap.getOrDefault(row.getLong("inventoryid"), BigDecimal.ZERO);
			Object[] values = Arrays.stream(AbstractDataSource.PLAN_FIELDS).map(row::get).toArray();
			// These indexes depend on reserveqty and avbqty being the last two PLAN_FIELDS. qty 10
			// with reserve 5 gives avbqty 5; a row with no reserve gets 0 and its full qty.
			values[values.length - 2] = reserveQty;
			values[values.length - 1] = row.getBigDecimal("qty").subtract(reserveQty);
			builder.append(values);
		}
		return builder.build();
	}

	public static InvGlobalArgs getCurrGlobalParamArgs() {
		RequestContext context = RequestContext.get();
		// The helper's class name becomes the algo key for later queries; the user and org come
		// from the current request.
		return new InvGlobalArgs(context.getCurrUserId(), context.getOrgId(), ImmInvModelHelper.class.getName(),
				new LinkedList<>());
	}

	/**
	 * 为申请组织服务的检验组织，按申请组织缓存在 orgMap 中
	 */
	public static List<Long> getInspIdList(Map<Long, List<Long>> orgMap, Long applyOrgId) {
		// Inspection orgs are queried once per applyOrgId and kept in orgMap for later calls.
		return orgMap.computeIfAbsent(applyOrgId, org -> QueryServiceHelper.query("qcbd_orgrelation", "inspecorg",
				new QFilter("applyorg", "=", org).toArray())
				.stream().map(x -> x.getLong("inspecorg")).collect(Collectors.toList()));
	}

	public static List<QFilter> formatFastFilter(List<QFilter> fastQFilters) {
		// Returns a new list, so the caller can change it without touching the input; null gives
		// an empty list.
		return null == fastQFilters ? new ArrayList<>() : new ArrayList<>(fastQFilters);
	}

	public static Map<String, String> analysisProp(QFilter filter) {
		String prop = filter.getProperty();
		int index = prop.indexOf('.');
		Map<String, String> propMap = new HashMap<>(4);
		// The split is at the first dot: material.number gives property material and attr number,
		// while lot gives property lot and an empty attr.
		propMap.put("property", index < 0 ? prop : prop.substring(0, index));
		propMap.put("attr", index < 0 ? "" : prop.substring(index + 1));
		return propMap;
	}

	/**
	 * This overload changes schemeFilter in place, while the list overload appends; both record
	 * srcFilter in filterRemove.
	 */
	public static void dealFilter(QFilter schemeFilter, QFilter filter, List<QFilter> filterRemove, QFilter srcFilter) {
		schemeFilter.and(filter);
		filterRemove.add(srcFilter);
	}

	public static void dealFilter(List<QFilter> dataSetFilters, QFilter filter, List<QFilter> filterRemove, QFilter srcFilter) {
		dataSetFilters.add(filter);
		filterRemove.add(srcFilter);
	}

	public static QFilter buildFilter(String prefix, String attr, QFilter filter) {
		// The dot is added only when both parts are present: material with number gives
		// material.number, an empty prefix gives number, and an empty attr gives material. The
		// compare operator and value are kept.
		String prop = prefix.isEmpty() || attr.isEmpty() ? prefix + attr : prefix + "." + attr;
		return new QFilter(prop, filter.getCP(), filter.getValue());
	}

	public static DynamicObject initInvModel(InvGlobalArgs invGlobalArgs, DynamicObject invScheme) {
		DynamicObject invModel = BusinessDataServiceHelper.newDynamicObject(IMMINV_MODEL);
		invModel.set("billstatus", "C");
		invModel.set("org", invGlobalArgs.getOrgId());
		invModel.set("invscheme", invScheme.getPkValue());
		invModel.set("datasource", invScheme.getString("datasource"));
		invModel.set("creator", invGlobalArgs.getUserId());
		invModel.set("createtime", new Date());
		return invModel;
	}

	/**
	 * Copies every PLAN_FIELDS value into the detail row and sets its sequence; the auto execution
	 * passes numbers starting at 1.
	 */
	public static void setInvModelValue(DynamicObject planRow, DynamicObject invModelRow, int seq) {
		for (String field : AbstractDataSource.PLAN_FIELDS) {
			invModelRow.set(field, planRow.get(field));
		}
		invModelRow.set("seq", seq);
	}

	/**
	 * 保存执行明细单，exeDetails 是已挂在单据上的分录
	 */
	public static OperationResult saveInvModel(DynamicObject invModel, DynamicObjectCollection exeDetails) {
		// The success ids of this result are what autoPushInspApply pushes from.
		return SaveServiceHelper.saveOperate(IMMINV_MODEL, new DynamicObject[]{invModel}, OperateOption.create());
	}

	/**
	 * 按转换规则把执行明细单下推为库存请检单（检验中）并保存，返回请检单 id
	 */
	public static List<Long> autoPushInspApply(OperationResult operationResult, DynamicObject invScheme) {
		OperateOption option = OperateOption.create();
		option.setVariableValue("invSchemeId", String.valueOf(invScheme.getPkValue()));
		DynamicObject[] plans = ConvertServiceHelper.push(IMMINV_MODEL, INSPECT_PLAN,
				operationResult.getSuccessPkIds().toArray(), option);
		for (DynamicObject plan : plans) {
			// Every material row of each plan is marked in check before the plans are saved.
			plan.getDynamicObjectCollection("materialentry").forEach(x -> x.set("incheck", Boolean.TRUE));
		}
		SaveServiceHelper.save(plans);
		return Arrays.stream(plans).map(x -> (Long) x.getPkValue()).collect(Collectors.toList());
	}

	/**
	 * 执行明细对应的检验信息置为检验中，并记录请检单数
	 */
	public static void saveInspInfo(DynamicObject invScheme, DynamicObjectCollection exeDetails, int applyCount) {
		String source = invScheme.getString("datasource");
		String keyField = "A".equals(source) ? "inventoryid" : "materialid";
		List<DynamicObject> inspInfos = new ArrayList<>();
		for (DynamicObject exeDetail : exeDetails) {
			Long key = exeDetail.getLong(keyField);
			// There is one query per detail row. An existing record for the source and key is
			// reused; otherwise a new one is made and filled.
			DynamicObject[] stored = BusinessDataServiceHelper.load(INSPINFO, "id",
					new QFilter("datasource", "=", source).and(keyField, "=", key).toArray(), null);
			DynamicObject inspInfo = stored.length > 0 ? stored[0] : BusinessDataServiceHelper.newDynamicObject(INSPINFO);
			inspInfo.set("datasource", source);
			inspInfo.set(keyField, key);
			inspInfo.set("invscheme", invScheme.getPkValue());
			inspInfo.set("incheck", Boolean.TRUE);
			// applycount is the number of plans from this run, and it is the same on every record.
			inspInfo.set("applycount", applyCount);
			inspInfos.add(inspInfo);
		}
		SaveServiceHelper.save(inspInfos.toArray(new DynamicObject[0]));
	}
}
