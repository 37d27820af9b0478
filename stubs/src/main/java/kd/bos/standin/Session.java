// The stand-in's own: the forms a user has open, and the actions the user takes on the one on top.
package kd.bos.standin;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.plugin.op.skill.ISkill;

public class Session {

    private final PrintStream out;

    private final List<FormView> stack = new ArrayList<>();

    private final Map<FormView, Map<String, String>> shown = new IdentityHashMap<>();

    public Session(PrintStream out) {
        this.out = out;
    }

    public FormView current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public List<FormView> views() {
        return stack;
    }

    public void print(FormView view, String line) {
        out.println("  [" + view.getFormId() + "] " + line);
    }

    public FormView open(String formId) {
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId(formId);
        FormView v = open(p, null);
        printChanges();
        return v;
    }

    /** Opens a form: its plug-ins hear the platform's events in the platform's order. */
    public FormView open(FormShowParameter p, FormView parent) {
        String formId = p.getFormId() == null && p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String name : Forms.plugins(formId)) {
            try {
                plugins.add((AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start plug-in " + name + " of " + formId, e);
            }
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(p);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.preOpenForm(pre);
        }
        if (pre.isCancel()) {
            out.println("  not opened " + formId + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
            return null;
        }
        List<String> names = new ArrayList<>();
        for (AbstractFormPlugin plugin : plugins) {
            names.add(plugin.getClass().getSimpleName());
        }
        out.println("opened " + formId + " " + names + " with " + JSON.toJSONString(new java.util.TreeMap<>(p.getCustomParams())));
        FormView view = new MobileFormView(this, formId, p, parent, plugins);
        stack.add(view);
        shown.put(view, new LinkedHashMap<>());
        view.fireEvent("initialize");
        view.fireEvent("registerListener");
        view.fireEvent("afterCreateNewData");
        view.fireEvent("beforeBindData");
        view.fireEvent("afterBindData");
        return view;
    }

    public void close(FormView view) {
        stack.remove(view);
        shown.remove(view);
        out.println("closed " + view.getFormId());
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.destory();
        }
        FormShowParameter p = view.getFormShowParameter();
        if (p.getCloseCallBack() != null && view.getParentView() instanceof FormView) {
            ((FormView) view.getParentView()).fireClosedCallBack(p.getCloseCallBack(), view.getReturnData());
        }
    }

    /** Runs an operation of a form; the plug-ins hear it before and after. */
    public void runOperation(FormView view, String operateKey, OperateOption option, OperationResult result) {
        String formId = view.getFormId();
        String type = Forms.get(formId + ".op." + operateKey);
        if (type == null && Forms.get(formId + ".entries") != null && ("save".equals(operateKey) || "submit".equals(operateKey))) {
            type = "save".equals(operateKey) ? "kd.scmc.msmob.plugin.tpl.optpl.BillTplSaveOp" : "kd.scmc.msmob.plugin.tpl.optpl.BillTplSubmitOp";
        }
        if (type == null) {
            view.note("operation " + operateKey);
            return;
        }
        try {
            option.setVariableValue("pageid", view.getPageId());
            ((Operation) Class.forName(type).getDeclaredConstructor().newInstance())
                    .execute(new DynamicObject[] {view.getModel().getDataEntity()}, option, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run operation " + type, e);
        }
        view.note("operation " + operateKey + (result.isSuccess() ? " done" : " failed: " + result.getMessage()));
    }

    /** One action of the user on the form on top; then what changed is printed. */
    public void act(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        FormView v = current();
        if (v == null) {
            throw new IllegalStateException("no form is open");
        }
        switch (w[0]) {
            case "set": {
                String[] a = rest.split("\\s+", 2);
                v.getModel().setValue(a[0], parse(a.length > 1 ? a[1] : ""));
                break;
            }
            case "setrow": {
                String[] a = rest.split("\\s+", 3);
                String entry = v.getFormModel().entryOf(a[1]);
                if (entry != null) {
                    v.getModel().setEntryCurrentRowIndex(entry, Integer.parseInt(a[0]));
                }
                v.getModel().setValue(a[1], parse(a.length > 2 ? a[2] : ""), Integer.parseInt(a[0]));
                break;
            }
            case "click":
                v.<Control>getControl(rest).fireClick();
                break;
            case "item":
                for (Control c : new ArrayList<>(v.getControls().values())) {
                    if (c.hasItemClickListeners()) {
                        c.fireItemClick(rest);
                    }
                }
                break;
            case "row": {
                String[] a = rest.split("\\s+");
                v.<kd.bos.form.control.EntryGrid>getControl(a[0]).fireRowClick(Integer.parseInt(a[1]));
                break;
            }
            case "op":
                v.invokeOperation(rest);
                break;
            case "event": {
                String[] a = rest.split("\\s+", 3);
                v.fireCustomEvent(a[0], a[1], a.length > 2 ? a[2] : "");
                break;
            }
            case "scan": {
                Map<String, Object> args = new LinkedHashMap<>();
                args.put("qrcode_str", rest);
                v.fireCustomEvent("callAppMethod", "scanQRCode", JSON.toJSONString(args));
                break;
            }
            case "f7":
                f7(v, rest);
                break;
            case "confirm":
                v.answerConfirm(rest.startsWith("y") || rest.startsWith("o") ? MessageBoxResult.Yes
                        : rest.startsWith("n") ? MessageBoxResult.No : MessageBoxResult.Cancel);
                break;
            case "close":
                v.close();
                break;
            case "callback":
                for (AbstractFormPlugin p : new ArrayList<>(v.getPlugins())) {
                    p.clientCallBack(rest);
                }
                break;
            case "refresh":
                for (AbstractFormPlugin p : new ArrayList<>(v.getPlugins())) {
                    if (p instanceof AbstractMobFormPlugin) {
                        ((AbstractMobFormPlugin) p).pullRefresh(new java.util.EventObject(v));
                    }
                }
                break;
            case "show":
                shown.put(v, new LinkedHashMap<>());
                break;
            case "pager": {
                String[] a = rest.split("\\s+");
                v.<CardEntry>getControl(a[0]).firePagerClick(Integer.parseInt(a[1]));
                break;
            }
            case "search": {
                String[] a = rest.split("\\s+", 3);
                MobileSearch box = v.getControl(a[0]);
                if ("text".equals(a[1])) {
                    box.fireTextChange(a.length > 2 ? a[2] : "");
                } else if ("focus".equals(a[1])) {
                    box.fireFocus();
                } else {
                    box.fireCancel();
                }
                break;
            }
            case "chart": {
                String[] a = rest.split("\\s+", 2);
                v.<Chart>getControl(a[0]).fireClick(a[1]);
                break;
            }
            case "open": {
                String[] a = rest.split("\\s+", 2);
                openForm(v, a[0], a.length > 1 ? JSON.parseObject(a[1]) : new LinkedHashMap<>());
                break;
            }
            case "api":
                api(v, rest);
                break;
            case "url":
                openUrl(v, rest);
                break;
            case "skill": {
                String[] a = rest.split("\\s+", 2);
                ((ISkill) instance(a[0])).handle(v, BarcodeParseHelper.qrCodeParse(a[1]));
                break;
            }
            case "service":
                service(v, rest.split("\\s+"));
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + w[0]);
        }
        printChanges();
    }

    /** Opens the picker of a base data field: its plug-ins may filter or cancel it; the rows it offers are printed. */
    private void f7(FormView v, String rest) {
        String[] a = rest.split("\\s+");
        int row = a.length > 1 ? Integer.parseInt(a[1]) : -1;
        IDataEntityProperty prop = v.getModel().getProperty(a[0]);
        if (!(prop instanceof BasedataProp)) {
            throw new IllegalArgumentException(a[0] + " is not a base data field");
        }
        if (row >= 0) {
            String entry = v.getFormModel().entryOf(a[0]);
            if (entry != null) {
                v.getModel().setEntryCurrentRowIndex(entry, row);
            }
        }
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(((BasedataProp) prop).getBaseEntityId());
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(v.getControl(a[0]), prop, row, p);
        if (!((BasedataEdit) v.getControl(a[0])).fireBeforeF7Select(e)) {
            v.note("picker " + a[0] + " not opened");
            return;
        }
        List<QFilter> filters = new ArrayList<>(e.getCustomQFilters());
        filters.addAll(p.getListFilterParameter().all());
        Object range = p.getCustomParam("range");
        if (range != null) {
            filters.add(new QFilter("id", "in", range));
        }
        List<String> offered = new ArrayList<>();
        for (DynamicObject o : Query.heads(p.getBillFormId(), filters.toArray(new QFilter[0]), null)) {
            offered.add(display(o));
        }
        v.note("picker " + a[0] + " offers " + offered);
    }

    private static Object instance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + className, e);
        }
    }

    /** Calls a web API plug-in with the assistant's parameters (a JSON object of texts) and prints its answer. */
    private void api(FormView v, String rest) {
        String[] a = rest.split("\\s+", 2);
        AICommandEvent event = new AICommandEvent(a.length > 1 ? JSON.parseObject(a[1]) : new LinkedHashMap<>());
        ((AbstractBillWebApiPlugin) instance(a[0])).doAICommand(event);
        v.note("api " + a[0].substring(a[0].lastIndexOf('.') + 1) + ": " + JSON.toJSONString(event.getResult()));
    }

    private void openForm(FormView v, String formId, Map<String, Object> params) {
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId(formId);
        params.forEach(p::setCustomParam);
        open(p, v);
    }

    /** Opens the form that a link names (mobile.html?form=FORMID&key=value...), the link's other values its parameters. */
    private void openUrl(FormView v, String url) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        openForm(v, (String) params.remove("form"), params);
    }

    /** Calls a service's method (CLASS METHOD ARGS...) with text arguments and prints what it returns. */
    private void service(FormView v, String[] a) {
        Object[] args = java.util.Arrays.copyOfRange(a, 2, a.length);
        try {
            for (java.lang.reflect.Method m : Class.forName(a[0]).getMethods()) {
                if (m.getName().equals(a[1]) && m.getParameterCount() == args.length) {
                    v.note("service " + a[1] + ": " + JSON.toJSONString(m.invoke(instance(a[0]), args)));
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + a[1] + " of " + a[0], e);
        }
        throw new IllegalArgumentException(a[0] + " has no method " + a[1] + " of " + args.length + " arguments");
    }

    private static Object parse(String text) {
        if (text.isEmpty() || "null".equals(text)) {
            return null;
        }
        if (text.matches("-?\\d+")) {
            return Long.valueOf(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(text);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /** Prints, for each open form, the model values that differ from what was printed before. */
    public void printChanges() {
        for (FormView v : new ArrayList<>(stack)) {
            Map<String, String> now = snapshot(v.getModel().getDataEntity(), "");
            Map<String, String> before = shown.get(v);
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, String> e : now.entrySet()) {
                if (!e.getValue().equals(before.get(e.getKey()))) {
                    lines.add(e.getKey() + " = " + e.getValue());
                }
            }
            for (String key : before.keySet()) {
                if (!now.containsKey(key)) {
                    lines.add(key + " = (none)");
                }
            }
            for (String line : lines) {
                out.println("  [" + v.getFormId() + "] " + line);
            }
            shown.put(v, now);
        }
    }

    private static Map<String, String> snapshot(DynamicObject obj, String prefix) {
        Map<String, String> out = new LinkedHashMap<>();
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyMap().values()) {
            Object value = p instanceof EntryProp || p instanceof BasedataProp ? obj.get(p.getName()) : obj.rawValues().get(p.getName());
            if (p instanceof MulBasedataProp) {
                List<Object> refs = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    refs.add(row.get("fbasedataid"));
                }
                value = refs.isEmpty() ? null : refs;
            }
            if (value instanceof DynamicObjectCollection) {
                int i = 0;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    out.putAll(snapshot(row, prefix + p.getName() + "[" + i++ + "]."));
                }
            } else if (value != null && !"".equals(value)) {
                out.put(prefix + p.getName(), display(value));
            }
        }
        return out;
    }

    public static String display(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) value;
            List<String> words = new ArrayList<>();
            for (String f : new String[] {"number", "billno", "name"}) {
                if (o.containsProperty(f) && o.get(f) != null) {
                    words.add(display(o.get(f)));
                }
            }
            return o.getPkValue() + (words.isEmpty() ? "" : " (" + String.join(" ", words) + ")");
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value).replace(" 00:00:00", "");
        }
        if (value instanceof ILocaleString) {
            return String.valueOf(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                items.add(display(o));
            }
            return items.toString();
        }
        return String.valueOf(value);
    }
}
