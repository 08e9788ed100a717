/*
 * Carries one type string; in the tests, type empty yields an id starting with Output, and type
 * other answers 404.
 */
package webservices.models.output;

import io.swagger.annotations.ApiModelProperty;

/**
 * Request body for creating an output.
 */
public class OutputCreateServiceReqModel {

    private String type;

    public OutputCreateServiceReqModel() {
    }

    @ApiModelProperty(value = "Only \"empty\" is known")
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
