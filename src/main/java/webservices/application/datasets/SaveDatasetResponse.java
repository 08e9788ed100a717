/*
 * Response pairing a name with a path, both JSON strings, fixed at construction because there are
 * no setters.
 */
package webservices.application.datasets;

public class SaveDatasetResponse {

    private String name;

    private String path;

    public SaveDatasetResponse(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }
}
