/*
 * Stand-in for the platform's saved filter scheme of a form: id, name and the scheme's content
 * (its conditions as JSON text).
 */
package kd.bos.entity.filter;

public class FilterScheme {
    private String id;
    private String schemeName;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
