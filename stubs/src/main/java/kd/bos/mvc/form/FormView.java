// Stand-in for the platform class kd.bos.mvc.form.FormView: a form on screen; it records what its plug-ins ask for.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormModel;
import kd.bos.standin.Forms;
import kd.bos.standin.PageCache;
import kd.bos.standin.Session;

public class FormView implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.cardentry.",
        "kd.bos.form.chart.", "kd.bos.list."};

    private final Session session;

    private final String formId;

    private final FormShowParameter parameter;

    private final FormView parent;

    private final List<AbstractFormPlugin> plugins;

    private final FormModel model;

    private final PageCache pageCache = new PageCache();

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    private final Map<String, Boolean> enabled = new LinkedHashMap<>();

    private final List<String> notes = new ArrayList<>();

    private final String pageId = UUID.randomUUID().toString().replace("-", "");

    private ConfirmCallBackListener pendingConfirm;

    private String pendingConfirmValue;

    private Object returnData;

    public FormView(Session session, String formId, FormShowParameter parameter, FormView parent, List<AbstractFormPlugin> plugins) {
        this.session = session;
        this.formId = formId;
        this.parameter = parameter;
        this.parent = parent;
        this.plugins = plugins;
        this.model = new FormModel(this, FormModel.typeOf(formId));
        parameter.setPageId(pageId);
        for (AbstractFormPlugin p : plugins) {
            p.setView(this);
        }
    }

    public String getFormId() {
        return formId;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public Session getSession() {
        return session;
    }

    /** Everything this form was asked to show, in order. */
    public List<String> getNotes() {
        return notes;
    }

    public void note(String line) {
        notes.add(line);
        session.print(this, line);
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public Boolean isEnabled(String key) {
        return enabled.get(key);
    }

    public ConfirmCallBackListener getPendingConfirm() {
        return pendingConfirm;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return formId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public FormModel getFormModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::makeControl);
    }

    private Control makeControl(String key) {
        String type = Forms.pairs(formId + ".controls").get(key);
        Control c = null;
        if (type != null) {
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    c = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                    break;
                } catch (ReflectiveOperationException e) {
                    // try the next package
                }
            }
            if (c == null) {
                throw new IllegalStateException("unknown control type " + type + " of " + formId + "." + key);
            }
        } else {
            IDataEntityProperty p = model.getProperty(key);
            c = p instanceof OrgProp ? new kd.bos.form.field.OrgEdit()
                    : p instanceof BasedataProp ? new kd.bos.form.field.BasedataEdit()
                    : p instanceof EntryProp ? new kd.bos.form.cardentry.CardEntry()
                    : p != null ? new FieldEdit() : new kd.bos.form.control.Label();
        }
        c.setKey(key);
        c.setView(this);
        return c;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!show.equals(visible.put(key, show))) {
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            note((Boolean.TRUE.equals(show) ? "shown: " : "hidden: ") + sorted(changed.toArray(new String[0])));
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
        note((Boolean.TRUE.equals(enable) ? "enabled: " : "disabled: ") + sorted(keys));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
        note((Boolean.TRUE.equals(enable) ? "enabled row " : "disabled row ") + row + ": " + sorted(keys));
    }

    private static String sorted(String[] keys) {
        String[] copy = keys.clone();
        Arrays.sort(copy);
        return String.join(", ", copy);
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void showForm(FormShowParameter p) {
        session.open(p, this);
    }

    @Override
    public void showTipNotification(String message) {
        note("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        note("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        note("success: " + message);
    }

    @Override
    public void showSuccessNotification(String message, Integer delay) {
        showSuccessNotification(message);
    }

    @Override
    public void showMessage(String message) {
        note("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener, Object detail, String customValue) {
        pendingConfirm = listener;
        pendingConfirmValue = customValue;
        note("confirm (" + options + ", answer with: confirm yes|no): " + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
                            Map<Integer, String> buttonNames, String customValue) {
        showConfirm(message, options, listener, null, customValue);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        session.close(this);
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        note("client command " + command + " " + com.alibaba.fastjson.JSON.toJSONString(args));
    }

    @Override
    public void openUrl(String url) {
        note("open url: " + url);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option);
        OperationResult result = new OperationResult();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
            if (before.isCancel()) {
                result.setSuccess(false);
                note("operation " + operateKey + " cancelled");
                return result;
            }
        }
        session.runOperation(this, operateKey, option, result);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result));
        }
        return result;
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        note("client callback " + name + " in " + milliseconds + " ms");
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type == kd.bos.form.IClientViewProxy.class) {
            return type.cast((kd.bos.form.IClientViewProxy) (action, args) -> note("client action " + action + " " + args));
        }
        return null;
    }

    public void firePropertyChanged(PropertyChangedArgs e) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.propertyChanged(e);
        }
    }

    public void fireCustomEvent(String key, String eventName, String args) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.customEvent(new CustomEventArgs(this, key, eventName, args));
        }
    }

    /** The answer to the confirmation shown last; it goes to the plug-in named in it, or to all. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            note("no confirmation is open");
            return;
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result, pendingConfirmValue);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (listener.getPlugin() == null || listener.getPlugin() == p) {
                p.confirmCallBack(e);
            }
        }
    }

    /** A form this one opened has closed: the plug-in its close callback names hears it. */
    public void fireClosedCallBack(CloseCallBack callBack, Object data) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (p.getClass().getName().equals(callBack.getClassName())) {
                p.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
            }
        }
    }

    public void fireEvent(String name) {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            switch (name) {
                case "initialize":
                    p.initialize();
                    break;
                case "registerListener":
                    p.registerListener(e);
                    break;
                case "afterCreateNewData":
                    p.afterCreateNewData(e);
                    break;
                case "afterLoadData":
                    p.afterLoadData(e);
                    break;
                case "beforeBindData":
                    p.beforeBindData(e);
                    break;
                case "afterBindData":
                    p.afterBindData(e);
                    break;
                default:
                    throw new IllegalArgumentException(name);
            }
        }
    }
}
