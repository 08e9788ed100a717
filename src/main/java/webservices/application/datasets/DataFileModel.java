/*
 * Request body with one path string; if the JSON omits it, path stays null.
 */
package webservices.application.datasets;

public class DataFileModel {

    private String path;

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
