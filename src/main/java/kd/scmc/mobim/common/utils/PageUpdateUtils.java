/*
 * Copies field values from one row of a cached entity's entry collection into the current view's
 * model and refreshes those fields on screen. The row index comes either from the page cache under
 * "row" or straight from the caller.
 */
package kd.scmc.mobim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;

public class PageUpdateUtils {

	 /**
	  * 扩展属性使用的动态加载，显示页面实体对应属性信息
	  * @param view
	  * @param page
	  * @param pcEntryName
	  * @param fields
	  * 增加多属性显示
	  */
	 public static void showEntryMulPropValue(IFormView view,IMobilePage page,String pcEntryName,String[] fields)
	 {
	   DynamicObject entity = EntityCacheHelper.getPcEntityFromCache(page);
	   DynamicObjectCollection collection = entity.getDynamicObjectCollection(pcEntryName);
	   IPageCache pageCache = view.getPageCache();
	   // The row index is stored in the page cache as a string; a missing or non-numeric value
	   // makes parseInt throw.
	   String row = pageCache.get("row");

	   // An index outside the collection throws.
	   DynamicObject dyn = collection.get(Integer.parseInt(row));
	   for(String field : fields)
	   {
		 Object keeper = dyn.get(field);
		 IDataModel model = view.getModel();
		 // Each value is set while the model is in its init state, and updateView is then called
		 // explicitly to refresh that field on screen.
		 model.beginInit();
		 model.setValue(field,keeper);
		 view.updateView(field);
		 model.endInit();
	   }
	  }

	   //避免行info未生成不能获取到行信息而设立的扩展方法
	  public static void showEntryMulPropValue(IFormView view,IMobilePage page,String pcEntryName,String[] fields,int row)
	  {
	    DynamicObject entity = EntityCacheHelper.getPcEntityFromCache(page);
	    DynamicObjectCollection collection = entity.getDynamicObjectCollection(pcEntryName);

	    // The copy is the same as above, but the caller supplies the row index instead of reading
	    // it from the page cache.
	    DynamicObject dyn = collection.get(row);
	    for(String field : fields)
	    {
	      Object keeper = dyn.get(field);
	      IDataModel model = view.getModel();
	      model.beginInit();
	      model.setValue(field,keeper);
	      view.updateView(field);
	      model.endInit();
	   }
	  }
}
