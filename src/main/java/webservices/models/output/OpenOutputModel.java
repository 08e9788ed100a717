package webservices.models.output;

/**
 * Request body for opening an output file.
 */
public class OpenOutputModel {

    private String path;

    public OpenOutputModel() {
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
