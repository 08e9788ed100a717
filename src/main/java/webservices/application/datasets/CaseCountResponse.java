/*
 * Wraps one long count as the JSON response field caseCount; it has no setter.
 */
package webservices.application.datasets;

public class CaseCountResponse {

    private long caseCount;

    public CaseCountResponse(long caseCount) {
        this.caseCount = caseCount;
    }

    public long getCaseCount() {
        return this.caseCount;
    }
}
