/*
 * Copies the values of a mobile-form data object onto a PC bill object according to a
 * DataSourceConfig whose field mapping is keyed by mobile field key, each value being a
 * PropertyNode for the PC field. setMainValue walks each node up through its parents, writing
 * header fields straight onto the PC bill and grouping entry fields under their PC entry key.
 * getPcEntity then resolves each grouped entry to its mobile entry through the entry mapping
 * relationships. processEntryData rebuilds the PC entry rows from the mobile rows, reusing
 * existing rows whose ids match. The PC object passed in is changed in place and returned.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.EntryMappingRelationship;
import kd.scmc.msmob.pojo.PropertyNode;

public class Mob2PcEntityTranslatorHelper {

    private static final Log log = LogFactory.getLog(Mob2PcEntityTranslatorHelper.class);

    public static DynamicObject getPcEntity(DynamicObject mobEntity, DynamicObject pcEntity,
                                            DataSourceConfig dataSourceConfig) {
        Map<String, PropertyNode> fieldMapping = dataSourceConfig.getFieldMapping();
        // 分录映射关系
        List<EntryMappingRelationship> entryMappingRelationships = dataSourceConfig.getEntryMappingRelationships();
        //获得PC分录与哪一些字段有关系,并且填充基本数据类型
        Map<String, List<String>> entryFiledMap = new HashMap<>(16);
        // Header fields are written during this pass, while entry fields are only collected into
        // entryFiledMap, so the entry pass below sees every mobile field of an entry before it
        // builds any rows.
        for (Map.Entry<String, PropertyNode> fieldMappingItem : fieldMapping.entrySet()) {
            PropertyNode pcField = fieldMappingItem.getValue();
            setMainValue(fieldMappingItem, pcField, pcEntity, mobEntity, entryFiledMap);
        }
        // 设置分录值
        for (Map.Entry<String, List<String>> entryFieldMappingItem : entryFiledMap.entrySet()) {
            String pcEntryKey = entryFieldMappingItem.getKey();
            String mobEntryKey = null;
            //移动分录id标识
            String mobEntryIdKey = null;

            // Takes the first relationship whose PC entry key matches; if none matches, both
            // mobile keys stay null and the checks below throw.
            for (EntryMappingRelationship entryMappingRelationship : entryMappingRelationships) {
                String pcKey = entryMappingRelationship.getPcEntryKey();
                if (pcEntryKey.equals(pcKey)) {
                    mobEntryKey = entryMappingRelationship.getMobEntryKey();
                    mobEntryIdKey = entryMappingRelationship.getMobEntryIdKey();
                    break;
                }
            }
            // The existing PC entry rows are read before the collection is replaced, so
            // processEntryData can reuse the rows whose ids the mobile rows carry.
            DynamicObjectCollection pcEntryCollection = pcEntity.getDynamicObjectCollection(pcEntryKey);
            // 如果分录标识、移动分录id标识没有，表示分录映射关系未配置
            if (StringUtils.isEmpty(mobEntryKey)) {
                String errMsg = ResManager.loadKDString("数据源配置中分录映射关系未配置【分录标识】",
                    "Mob2PcEntityTranslatorHelper_getPcEntity_0", "scmc-mobim-form");

                throw new KDBizException(errMsg);
            }
            if (StringUtils.isEmpty(mobEntryIdKey)) {
                String errMsg = ResManager.loadKDString("数据源配置中分录映射关系未配置【分录Id标识】",
                    "Mob2PcEntityTranslatorHelper_getPcEntity_1", "scmc-mobim-form");
                throw new KDBizException(errMsg);
            }
            DynamicObjectCollection mobEntryCollection = mobEntity.getDynamicObjectCollection(mobEntryKey);
            // 如果分录集合为空或者没有值，表示PC分录设置空集合
            if (mobEntryCollection == null || mobEntryCollection.isEmpty()) {
                // The replacement takes its row type from the current PC collection, so the entry
                // ends up empty but still typed.
                DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection
                    (pcEntryCollection.getDynamicObjectType(), null);
                pcEntity.set(entryFieldMappingItem.getKey(), dynamicObjectCollection);
            }
            //如果分录集合有值
            else {
                // 处理分录数据
                DynamicObjectCollection pcSaveDynamicObjectCollection = new DynamicObjectCollection();
                // Only rows that processEntryData keeps go into the new collection, so an existing
                // PC row that no mobile row refers to by id is dropped from the entry.
                processEntryData(fieldMapping, pcSaveDynamicObjectCollection, entryFieldMappingItem, mobEntryIdKey,
                    pcEntryCollection, mobEntryCollection);
                pcEntity.set(entryFieldMappingItem.getKey(), pcSaveDynamicObjectCollection);

            }
        }
        return pcEntity;
    }

    // 处理分录数据
    private static void processEntryData(Map<String, PropertyNode> fieldMapping,
                                         DynamicObjectCollection pcSaveDynamicObjectCollection,
                                         Map.Entry<String, List<String>> entryFieldMappingItem,
                                         String mobEntryIdKey,
                                         DynamicObjectCollection pcEntryCollection,
                                         DynamicObjectCollection mobEntryCollection) {
        // Each mobile row maps to at most one PC row: a null or "0" id gives a new row of the PC
        // row type, and any other id is looked up among the existing PC rows by primary key.
        for (int i = 0; i < mobEntryCollection.size(); i++) {
            DynamicObject mobItem = mobEntryCollection.get(i);
            Object mobPkValue = mobItem.get(mobEntryIdKey);
            DynamicObject pcItem = null;
            if (mobPkValue == null || String.valueOf(mobPkValue).equals("0")) {
                pcItem = new DynamicObject(pcEntryCollection.getDynamicObjectType());
            } else {
                // A mobile id with no matching PC row leaves pcItem null, and that mobile row is
                // then skipped.
                for (int k = 0; k < pcEntryCollection.size(); k++) {
                    DynamicObject pcEntry = pcEntryCollection.get(k);
                    Object pcPkValue = pcEntry.getPkValue();
                    if (pcPkValue.equals(mobPkValue)) {
                        pcItem = pcEntryCollection.get(k);
                    }
                }
            }
            if (pcItem != null) {
                // seq is renumbered from 1 in mobile order, so the third mobile row gets seq 3
                // whatever its old position was.
                pcItem.set("seq", i + 1);
                List<String> entryFieldList = entryFieldMappingItem.getValue();
                for (String entryField : entryFieldList) {
                    PropertyNode propertyNode = fieldMapping.get(entryField);
                    String fieldKey = propertyNode.getFieldKey();
                    Object value = mobItem.get(entryField);
                    // The PC field key is qualified by the entry key, so that prefix is stripped:
                    // with entry key billentry and field key billentry.qty, the value is set on
                    // property qty of the row.
                    pcItem.set(StringUtils.substringAfter(fieldKey, entryFieldMappingItem.getKey() + "."), value);
                }
                pcSaveDynamicObjectCollection.add(pcItem);
            }
        }
    }

    // 设置主值
    private static void setMainValue(Map.Entry<String, PropertyNode> fieldMappingItem,
                                     PropertyNode pcField,
                                     DynamicObject dataEntity,
                                     DynamicObject billData,
                                     Map<String, List<String>> entryFiledMap) {
        // Called first with the leaf node and then once for each ancestor in turn, while
        // fieldMappingItem stays the original leaf mapping throughout.
        PropertyNode parentNode = pcField.getParentNode();
        // A main-entity parent marks a header field: the leaf's full PC field key gets the value
        // read from the mobile object under the mobile key.
        if (parentNode.getType() instanceof MainEntityType) {
            dataEntity.set(fieldMappingItem.getValue().getFieldKey(), billData.get(fieldMappingItem.getKey()));
        } else if (parentNode.getType() instanceof EntityType) {
            List<String> newKey = entryFiledMap.get(parentNode.getFieldKey());
            if (newKey == null) {
                List<String> keys = new ArrayList<>();
                keys.add(fieldMappingItem.getKey());
                entryFiledMap.put(parentNode.getFieldKey(), keys);
            } else {
                newKey.add(fieldMappingItem.getKey());
                entryFiledMap.put(parentNode.getFieldKey(), newKey);
            }
        } else {
            // Any other parent type is passed over by recursing one level up with that parent as
            // the node.
            setMainValue(fieldMappingItem, pcField.getParentNode(), dataEntity, billData, entryFiledMap);
        }

    }
}
