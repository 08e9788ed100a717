/*
 * Wraps one VariableInfoModel so that the JSON response nests it under the field variableInfo.
 */
package webservices.application.datasets;

import webservices.models.VariableInfoModel;

public class GetVariableInfoStatsResponseModel {

    private VariableInfoModel variableInfo;

    public GetVariableInfoStatsResponseModel(VariableInfoModel variableInfo) {
        this.variableInfo = variableInfo;
    }

    public VariableInfoModel getVariableInfo() {
        return this.variableInfo;
    }
}
