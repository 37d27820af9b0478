// Stand-in for the platform class kd.bos.ai.model.SelectsModel: a titled list of items the assistant offers.
package kd.bos.ai.model;

import java.util.List;

public class SelectsModel {

    private final String title;

    private final List<SelectItem> items;

    public SelectsModel(String title, List<SelectItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<SelectItem> getItems() {
        return items;
    }

    /** One item: the id it stands for and the name shown. */
    public static class SelectItem {

        private final String id;

        private final String name;

        public SelectItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
