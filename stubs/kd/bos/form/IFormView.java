// Host platform stand-in: a form, bill or list view built from the metadata, with its plug-ins
// and the host's events; what it shows stays readable afterwards.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * A concrete class here, while the platform's IFormView is an interface.
 */
public class IFormView {
	private final FormShowParameter parameter;
	private final String entityId;
	private final JSONObject meta;
	private final IDataModel model;
	private final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final Map<String, Control> controls = new HashMap<>();
	private final IPageCache pageCache = new IPageCache();
	private final List<String> tips = new ArrayList<>();
	private final List<IFormView> shownForms = new ArrayList<>();
	private final Map<String, Boolean> enabled = new HashMap<>();
	private String confirmMessage;
	private ConfirmCallBackListener confirmListener;
	private List<DynamicObject> listRows;

	private IFormView(FormShowParameter parameter) {
		this.parameter = parameter;
		boolean list = parameter instanceof ListShowParameter;
		entityId = list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
		meta = Meta.form(entityId);
		DynamicObject data = parameter.getPkId() == null ? null : Store.find(entityId, parameter.getPkId());
		if (data == null) {
			data = new DynamicObject(new DynamicObjectType(entityId, entityId));
			data.set("billstatus", "A");
		}
		model = new IDataModel(this, data);
		for (String className : Meta.list(meta, list ? "list" : "plugins")) {
			AbstractFormPlugin plugin = Meta.create(className, AbstractFormPlugin.class);
			plugin.setView(this);
			plugins.add(plugin);
		}
	}

	/** Opens a form or a bill (a stored one when pkId is given) in a status. */
	public static IFormView show(String formId, Object pkId, OperationStatus status) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setPkId(pkId);
		parameter.setStatus(status);
		return show(parameter);
	}

	/** Opens a form, bill or list, firing the host's events in order. */
	public static IFormView show(FormShowParameter parameter) {
		IFormView view = new IFormView(parameter);
		EventObject e = new EventObject(view);
		view.fire(AbstractFormPlugin::initialize);
		view.fire(p -> p.registerListener(e));
		if (parameter instanceof ListShowParameter) {
			view.refreshList();
			return view;
		}
		view.fire(p -> p.beforeBindData(e));
		JSONObject types = Meta.map(view.meta, "controls");
		types.keySet().stream().filter(k -> "FilterContainer".equals(types.get(k))).forEach(k -> ((FilterContainer) view.getControl(k)).init());
		Meta.map(view.meta, "entries").keySet().forEach(k -> ((EntryGrid) view.getControl(k)).bindData());
		view.fire(p -> p.afterBindData(e));
		return view;
	}

	/** Imports each row of values as a new bill, calling afterImportData. */
	public static List<IFormView> importData(String formId, List<Map<String, Object>> rows) {
		List<IFormView> views = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(formId);
			IFormView view = new IFormView(parameter);
			row.forEach(view.model::setValue);
			ImportDataEventArgs e = new ImportDataEventArgs();
			view.plugins.stream().filter(AbstractBillPlugIn.class::isInstance).forEach(p -> ((AbstractBillPlugIn) p).afterImportData(e));
			Store.save(view.model.getDataEntity());
			views.add(view);
		}
		return views;
	}

	public void fire(Consumer<AbstractFormPlugin> event) {
		plugins.forEach(event);
	}

	public List<AbstractFormPlugin> getPlugins() {
		return plugins;
	}

	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		return (T) controls.computeIfAbsent(key, k -> {
			String type = Meta.map(meta, "controls").getString(k);
			if ("FilterContainer".equals(type)) {
				return new FilterContainer(this, k);
			} else if ("Tab".equals(type)) {
				return new Tab(this, k);
			} else if (k.equals(Meta.entryOf(entityId, k))) {
				return new EntryGrid(this, k);
			}
			return Meta.ref(entityId, k) == null ? new FieldEdit(this, k) : new BasedataEdit(this, k);
		});
	}

	public IDataModel getModel() {
		return model;
	}

	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	public String getEntityId() {
		return entityId;
	}

	public IPageCache getPageCache() {
		return pageCache;
	}

	/**
	 * Only records the message here, while the platform shows it to the user as a tip.
	 */
	public void showTipNotification(String message) {
		tips.add(message);
	}

	public List<String> getTips() {
		return tips;
	}

	/**
	 * The options argument is ignored here, while the platform uses it to choose the buttons the
	 * message box shows.
	 */
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
		confirmMessage = message;
		confirmListener = listener;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	/** The user answers the open confirm box. */
	public void answerConfirm(MessageBoxResult result) {
		ConfirmCallBackListener listener = confirmListener;
		confirmListener = null;
		listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
	}

	public void setEnable(Boolean value, int row, String... keys) {
		Arrays.stream(keys).forEach(k -> enabled.put(k + "#" + row, value));
	}

	public boolean isEnable(String key, int row) {
		return enabled.getOrDefault(key + "#" + row, true);
	}

	public void showForm(FormShowParameter parameter) {
		shownForms.add(show(parameter));
	}

	public List<IFormView> getShownForms() {
		return shownForms;
	}

	/** Runs an operation; a cancel in beforeDoOperation stops it, an empty must-input field a save. */
	public boolean invokeOperation(String key) {
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(key));
		fire(p -> p.beforeDoOperation(before));
		if (before.isCancel()) {
			return false;
		}
		DynamicObject bill = model.getDataEntity();
		OperationResult result = new OperationResult();
		String entry = Meta.map(meta, "entries").keySet().stream().findFirst().orElse("");
		int row = model.getEntryCurrentRowIndex(entry) + ("nextentry".equals(key) ? 1 : -1);
		switch (key) {
			case "save":
			case "submit":
				controls.values().stream().filter(c -> c instanceof FieldEdit && ((FieldEdit) c).isMustInput()).map(Control::getKey)
						.filter(f -> {
							String owner = Meta.entryOf(entityId, f);
							return owner == null ? bill.get(f) == null : model.getEntryEntity(owner).stream().anyMatch(r -> r.get(f) == null);
						})
						.forEach(result::addErrorInfo);
				if (!result.isSuccess()) {
					break;
				}
				bill.set("billstatus", "save".equals(key) ? bill.getString("billstatus") : "B");
				Store.save(bill);
				break;
			case "audit":
			case "unaudit":
				DynamicObject stored = Store.find(entityId, bill.getPkValue());
				stored.set("billstatus", "audit".equals(key) ? "C" : "A");
				Store.save(stored);
				bill.set("billstatus", stored.getString("billstatus"));
				break;
			case "previousentry":
			case "nextentry":
				if (row >= 0 && row < model.getEntryEntity(entry).size()) {
					model.setEntryCurrentRowIndex(entry, row);
				}
				break;
			default:
		}
		fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(key, result)));
		return result.isSuccess();
	}

	/** The rows an F7 list offers; none when cancelled. */
	public List<DynamicObject> openF7(String field, int row) {
		ListShowParameter list = new ListShowParameter();
		list.setBillFormId(Meta.ref(entityId, field));
		BeforeF7SelectEvent e = new BeforeF7SelectEvent(() -> field, row, list);
		((BasedataEdit) getControl(field)).getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(e));
		return e.isCancel() ? new ArrayList<>() : listRows(list);
	}

	/** The rows a list shows; base data only where enabled. */
	public static List<DynamicObject> listRows(ListShowParameter list, QFilter... more) {
		List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
		filters.add(list.getListFilterParameter().getFilter());
		filters.addAll(Arrays.asList(more));
		return Store.load(list.getBillFormId(), null, filters.toArray(new QFilter[0])).stream()
				.filter(o -> !"0".equals(o.getString("enable"))).collect(Collectors.toList());
	}

	/** The list's filter init (org default: the current org) and query. */
	public void refreshList() {
		List<FilterColumn> columns = new ArrayList<>();
		for (String field : Meta.list(meta, "listfilter")) {
			FilterColumn column = new FilterColumn(field);
			column.setDefaultValues(RequestContext.get().getOrgId());
			columns.add(column);
		}
		FilterContainerInitArgs args = new FilterContainerInitArgs(columns);
		plugins.stream().filter(AbstractListPlugin.class::isInstance).forEach(p -> ((AbstractListPlugin) p).filterContainerInit(args));
		QFilter[] byColumns = columns.stream().filter(c -> !Arrays.asList(c.getDefaultValues()).contains(""))
				.map(c -> new QFilter(c.getFieldName(), "in", c.getDefaultValues())).toArray(QFilter[]::new);
		listRows = listRows((ListShowParameter) parameter, byColumns);
	}

	public List<DynamicObject> getListRows() {
		return listRows;
	}
}
