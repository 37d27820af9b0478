// Stand-in for the platform class kd.bos.ai.model.UrlModel: a link the assistant shows, with its title and button text.
package kd.bos.ai.model;

public class UrlModel {

    private String title;

    private String url;

    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
