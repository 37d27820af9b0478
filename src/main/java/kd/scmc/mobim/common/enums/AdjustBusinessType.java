/*
 * Ties each adjustment business type, keyed by its primary key, to form behaviour: whether it is
 * offered for selection, the allowMultipleAfterEntry flag, fields to disable, fields copied onto a
 * new entry row, and an optional material picker filter. valueOf resolves a loaded bd_biztype
 * object to a constant, with UNKNOWN as fallback. Each copy list starts from COMMON_FIELDS in the
 * base method, and constant overrides append their own groups.
 */
package kd.scmc.mobim.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 调整单业务类型
 */
public enum AdjustBusinessType {

    /**
     * No override and no disabled fields, so a new entry copies only COMMON_FIELDS; not
     * selectable.
     */
    BILLTYPE_ADJUSTBILL(721675267608688640L, false, true),

    /**
     * Selectable; copies COMMON_FIELDS plus project, configuredcode and tracknumber, without the
     * COMMON_JUST_FIELDS group the other overrides add.
     */
    BIZTYPE_MATERIALADJUST(688869505400892416L, true, true){

        @Override
        public List<String> getCopyFieldsOnNewEntry() {
            List<String> copyFieldsOnNewEntry = super.getCopyFieldsOnNewEntry();
            copyFieldsOnNewEntry.addAll(Arrays.asList(
                    "project",
                    "configuredcode", "tracknumber" ));
            return copyFieldsOnNewEntry;
        }
    },

    /**
     * The only other selectable type besides BIZTYPE_MATERIALADJUST, so getSupportedBizTypes
     * returns exactly these two.
     */
    BIZTYPE_OTHERADJUST(688869896687512576L, true, false, "material", "qty", "unit", "invtype", "invstatus") {

        @Override
        public List<String> getCopyFieldsOnNewEntry() {
            List<String> copyFieldsOnNewEntry = super.getCopyFieldsOnNewEntry();
            copyFieldsOnNewEntry.addAll(Arrays.asList(COMMON_JUST_FIELDS));
            copyFieldsOnNewEntry.addAll(Arrays.asList(BIZTYPE_OTHERADJUST_FILEDS));
            return copyFieldsOnNewEntry;
        }

    },

    BIZTYPE_SNADJUST(726537661078051840L, false, false, "material", "qty", "unit", "invtype", "invstatus") {

        @Override
        public void beforeSelectMaterial(BeforeF7SelectEvent e) {
            super.beforeSelectMaterial(e);
            // The cast assumes the F7 opens a list form; the filter limits the material picker to
            // rows whose enableserial is true.
            ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("enableserial", "=", true));
        }

        @Override
        public List<String> getCopyFieldsOnNewEntry() {
            List<String> copyFieldsOnNewEntry = super.getCopyFieldsOnNewEntry();
            copyFieldsOnNewEntry.addAll(Arrays.asList(COMMON_JUST_FIELDS));
            copyFieldsOnNewEntry.addAll(Arrays.asList(BIZTYPE_SNADJUST_FIELDS));
            return copyFieldsOnNewEntry;
        }

    },

    /**
     * Its disabled list omits qty; by comparison BIZTYPE_STATUSADJUST omits invtype and invstatus,
     * and BIZTYPE_UNITADJUST omits unit.
     */
    BIZTYPE_LOTADJUST(688869647461968896L, false, true, "material", "unit", "invtype", "invstatus") {

        @Override
        public List<String> getCopyFieldsOnNewEntry() {
            List<String> copyFieldsOnNewEntry = super.getCopyFieldsOnNewEntry();
            copyFieldsOnNewEntry.addAll(Arrays.asList(COMMON_JUST_FIELDS));
            copyFieldsOnNewEntry.addAll(Arrays.asList(BIZTYPE_LOTADJUST_LOCKFIELDS));
            return copyFieldsOnNewEntry;
        }

    },

    BIZTYPE_STATUSADJUST(688869765229636608L, false, false, "material", "qty", "unit") {

        @Override
        public List<String> getCopyFieldsOnNewEntry() {
            List<String> copyFieldsOnNewEntry = super.getCopyFieldsOnNewEntry();
            copyFieldsOnNewEntry.addAll(Arrays.asList(COMMON_JUST_FIELDS));
            copyFieldsOnNewEntry.addAll(Arrays.asList(BIZTYPE_STATUSADJUST_FIELDS));
            return copyFieldsOnNewEntry;
        }

    },

    BIZTYPE_UNITADJUST(726537973494979584L, false, false, "material", "qty", "invtype", "invstatus") {

        @Override
        public List<String> getCopyFieldsOnNewEntry() {
            List<String> copyFieldsOnNewEntry = super.getCopyFieldsOnNewEntry();
            copyFieldsOnNewEntry.addAll(Arrays.asList(COMMON_JUST_FIELDS));
            copyFieldsOnNewEntry.addAll(Arrays.asList(BIZTYPE_UNITADJUST_FIELDS));
            return copyFieldsOnNewEntry;
        }

    },

    /**
     * Fallback from valueOf when no other id matches; behaves like the base case.
     */
    UNKNOWN(-1L, false, true),
    ;

    private final long bizTypePkValue;
    /**
     * Comes from the varargs, so it is an empty array when a constant lists none; the getter
     * returns this array itself, shared by all callers.
     */
    private final String[] disabledFields;
    private final boolean supportBizTypeSelect;
    private final boolean allowMultipleAfterEntry;

    /**
     * No-op hook; only BIZTYPE_SNADJUST overrides it, and that override calls this first.
     */
    public void beforeSelectMaterial(BeforeF7SelectEvent e) {
    }

    /**
     * A new mutable list on each call lets overrides append to super's result without altering
     * COMMON_FIELDS or another caller's list.
     */
    public List<String> getCopyFieldsOnNewEntry() {
        List<String> fieldArray = new ArrayList<>();
        fieldArray.addAll(Arrays.asList(COMMON_FIELDS));
        return fieldArray;
    }

    /**
     * These arrays are used only inside method bodies, which run after class initialisation has
     * filled them, so the constants declared above can use them.
     */
    private static final String[] BIZTYPE_OTHERADJUST_FILEDS = new String[] {
            "lot",
            "lotnumber",
            "invstatus"
    };

    private static final String[] BIZTYPE_UNITADJUST_FIELDS = new String[] {
            "lot",
            "lotnumber",
            "invstatus",
            "configuredcode",
            "tracknumber"
    };

    /**
     * Same five keys as BIZTYPE_UNITADJUST_FIELDS.
     */
    private static final String[] BIZTYPE_SNADJUST_FIELDS = new String[] {
            "lot",
            "lotnumber",
            "invstatus",
            "configuredcode",
            "tracknumber"
    };

    private static final String[] BIZTYPE_STATUSADJUST_FIELDS = new String[] {
            "lotnumber",
            "lot",
            "configuredcode",
            "tracknumber"
    };

    private static final String[] BIZTYPE_LOTADJUST_LOCKFIELDS = new String[] {
            "invstatus",
            "configuredcode",
            "tracknumber"
    };

    private static final String[] COMMON_JUST_FIELDS = new String[] {
            "material",
            "materialmasterid",
            "auxpty",
            "expirydate",
            "producedate",
            "project",
            "unit",
            "qty",
            "unit2nd",
            "qtyunit2nd",
            "baseunit",
            "baseqty",
            "invtype"
    };

    /**
     * Base of every copy list, since each override starts from super's result.
     */
    private static final String[] COMMON_FIELDS = new String[] {
            "warehouse",
            "location",
            "owner",
            "ownertype",
            "keeper",
            "keepertype"
    };
    /**
     * 获取值的时候，保持只判断不需切换种类的，其余交由最后一个进行处理
     *
     * @param bizType
     *            业务类型
     * @return AdjustBusinessType
     */
    public static AdjustBusinessType valueOf(DynamicObject bizType) {
        // Null passes through as null, not UNKNOWN.
        if (bizType == null) {
            return null;
        }

        // Any other entity type throws, so only bd_biztype keys reach the id comparison.
        if (!bizType.getDataEntityType().getName().equals("bd_biztype")) {
            throw new IllegalArgumentException();
        }

        // The cast needs a Long key, which is unboxed in the comparison; e.g. 688869647461968896
        // returns BIZTYPE_LOTADJUST.
        Long bizTypeId = (Long)bizType.getPkValue();

        for (AdjustBusinessType adjustBusinessType : AdjustBusinessType.values()) {
            if (adjustBusinessType.getBizTypePkValue() == bizTypeId) {
                return adjustBusinessType;
            }
        }

        return UNKNOWN;
    }

    /**
     * Builds a new set on each call from the supportBizTypeSelect flags.
     */
    public static Set<AdjustBusinessType> getSupportedBizTypes(){
        return Arrays.stream(AdjustBusinessType.values()).filter(adjustBusinessType -> adjustBusinessType.supportBizTypeSelect).collect(Collectors.toSet());
    }

    private AdjustBusinessType(long bizTypePkValue, boolean supportBizTypeSelect,
                               boolean allowMultipleAfterEntry, String... disabledFields) {
        this.bizTypePkValue = bizTypePkValue;
        this.supportBizTypeSelect = supportBizTypeSelect;
        this.allowMultipleAfterEntry = allowMultipleAfterEntry;
        this.disabledFields = disabledFields;
    }

    public long getBizTypePkValue() {
        return bizTypePkValue;
    }

    public String[] getDisabledFields() {
        return disabledFields;
    }

    public boolean isSupportBizTypeSelect() {
        return supportBizTypeSelect;
    }

    public boolean isAllowMultipleAfterEntry() {
        return allowMultipleAfterEntry;
    }
}
