/*
 * Keeps only the date variable names of an ITrendsInfo, so the JSON response has the single field
 * dateVariableNames; a null ITrendsInfo throws NullPointerException when built.
 */
package webservices.application.datasets;

import com.spss.java_client.core.documents.data.dictionary.ITrendsInfo;

import java.util.List;

public class GetTrendsInfoResponse {

    private List<String> dateVariableNames;

    public GetTrendsInfoResponse(ITrendsInfo trendsInfo) {
        this.dateVariableNames = trendsInfo.getDateVariableNames();
    }

    public List<String> getDateVariableNames() {
        return this.dateVariableNames;
    }
}
