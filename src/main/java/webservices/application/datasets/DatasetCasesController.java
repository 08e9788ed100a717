/*
 * Serves REST endpoints under /datasets/{datasetId}/cases that read, insert, append, delete, move,
 * paste, clear and overwrite the cases of a data document. Each endpoint finds that document
 * through the shared DataMgr and answers 404 when the id matches none. Reads ask the data source's
 * cache manager to page cells in with pageAhead, poll isCellCached until each cell is loaded, then
 * convert OBS values to strings, doubles or null; the batch readers hold m_dataCacheLock and their
 * endpoints retry them up to 15 times. Writes turn JSON values into OBS objects and store them
 * with setCellValue. Row insertion first constructs a ReactRowInsertEdit for the target rows.
 */
package webservices.application.datasets;

import com.spss.java_client.core.common.ComponentState;
import com.spss.java_client.core.common.LocallyUniqueId;
import com.spss.java_client.core.documents.data.DataMgr;
import com.spss.java_client.core.documents.data.IDataDocument;
import com.spss.java_client.core.documents.data.dictionary.ColumnDataProvider;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;
import com.spss.java_client.core.documents.syntax.SyntaxMgr;
import com.spss.reactui.data.undo.ReactRowInsertEdit;
import com.spss.shared.core_tools.format.CellValueFormatter;
import com.spss.shared.core_tools.format.ValueFormatter;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import webservices.annotations.PATCH;

/**
 * Controller responsible for all APIs regarding cases.
 */
@Path("/datasets/{datasetId}/cases")
@Api(value = "cases", description = "Datasets controllers")
public class DatasetCasesController {
    /**
     * Manager obtained from DataMgr.getDataMgr() when the controller is created; every endpoint
     * looks documents up through it, and deleteCase and moveCases also send row deletions and
     * moves through it.
     */
    private DataMgr m_dataMgr = DataMgr.getDataMgr();
    /**
     * A single 400 response with no entity, built once and returned by each validation failure
     * here: bad sort keys, non-positive delete lengths, out-of-range row or column indexes and
     * unknown move/paste operations.
     */
    private final Response m_BadRequest = Response.status(400).build();
    /**
     * Monitor held by getCaseBatchArray, agGetCaseBatchArray, getCaseArray and batchUpdateCases
     * around their cache-manager calls, so their page-in, read, write and clear passes do not
     * interleave with each other; the other writers in this class do not take it.
     */
    private final Object m_dataCacheLock = new Object();
    /**
     * Builds the java.text.Format for a variable's SPSS_Format in getFormattedCasesInColumn.
     */
    private CellValueFormatter mFormatter = new CellValueFormatter();
    /**
     * Numeric value used for missing cells: null JSON values are written as it, clearing a numeric
     * column writes it, and the batch readers and the formatted-match lookup turn it back into
     * null or an empty string.
     */
    private double NULL_OBS = -Double.MAX_VALUE;
    /**
     * Accepted form of a sort key after any leading '-': a letter or @, # or $, followed by
     * letters, digits, '.', '_', '@', '#' or '$'. sortCases splices keys into command syntax, so
     * isSortKey checks them against this first; "age2" matches, while "a b" and "x)" do not.
     */
    private static final Pattern VARIABLE_NAME = Pattern.compile("[\\p{L}@#$][\\p{L}\\p{N}._@#$]*");


    /**
     * Deletes length consecutive cases starting at the 0-based caseIndex and returns the new row
     * count with 200; a length of zero or less gives 400 without touching the document. One row
     * goes through deleteDataRow, more through deleteDataRows with an inclusive end index clamped
     * to the last row.
     */
    @DELETE
    @Produces("application/json")
    @Path("/{caseIndex}/{length}")
    @ApiOperation(value = "Delete case", notes = "Delete case of dataset")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Successful operation"),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response deleteCase(@PathParam("datasetId") int datasetId,
                               @PathParam("caseIndex") long caseIndex,
                               @PathParam("length") int length) {

        ComponentState.trace1(">> deleteCase", 67108864);
        ComponentState.trace1("target=/datasets/" + datasetId + "/cases" + "/" + caseIndex,
                              67108864);
        IDataDocument dataDoc = null;
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc != null) {
            long datarows = dataDoc.rowCount();
            if (length > 0) {
                // Called before the row change, as in the other row-structure changes in this
                // class (insert, append, multi-insert, move, paste).
                dataDoc.releaseMemory();
                if (length == 1) {
                    m_dataMgr.deleteDataRow(dataDoc.getDatasetId(), caseIndex, false);
                } else {
                    long endIndex;
                    // Clamp examples with 10 rows: caseIndex 8 and length 5 give 13 > 10, so
                    // endIndex is 9; caseIndex 2 and length 3 give endIndex 4, covering rows 2, 3
                    // and 4.
                    if ((caseIndex + length) > datarows) {
                        endIndex = datarows - 1;
                    } else {
                        endIndex = caseIndex + length -1 ;
                    }
                    m_dataMgr.deleteDataRows(dataDoc.getDatasetId(), caseIndex, endIndex, false);
                }
                // rowCount is read again after the delete call, so the response reports the count
                // that remains.
                CaseCountResponse ccresp = new CaseCountResponse(dataDoc.rowCount());
                return Response.ok().entity(ccresp).build();
            }
            else {
                return m_BadRequest;
            }
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }


    /**
     * Inserts one case at the 0-based caseIndex and fills it through addCase from jsonValues, one
     * entry per column starting at column 0. Answers 201 with the resulting row count; the undo
     * path flag is passed on to the ReactRowInsertEdit.
     */
    @POST
    @Produces("application/json")
    @Path("/{caseIndex}/insert/{undo}")
    @ApiOperation(value = "Insert case", notes = "Insert a new case")
    @ApiResponses(value = {
        @ApiResponse(code = 201, message = "Successful operation", response = CaseCountResponse.class),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response insertCase(ArrayList<Object> jsonValues,
                               @PathParam("datasetId") int datasetId,
                               @PathParam("caseIndex") long caseIndex,
                               @PathParam("undo") boolean undo) {

        ComponentState.trace1(">> insertCase", 67108864);
        ComponentState.trace1("target=/datasets/" + datasetId + "/cases" + "/" + caseIndex,
                              67108864);
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc != null) {
            addCase(jsonValues, dataDoc, caseIndex, undo);
            CaseCountResponse ccresp = new CaseCountResponse(dataDoc.rowCount());
            return Response.status(201).entity(ccresp).build();
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }

    /**
     * Same as insertCase, but the target index is the current row count, so the new case takes
     * index rowCount, one past the last existing row.
     */
    @POST
    @Produces("application/json")
    @Path("/append/{undo}")
    @ApiOperation(value = "Append case", notes = "Append a new case")
    @ApiResponses(value = {
        @ApiResponse(code = 201, message = "Successful operation", response = CaseCountResponse.class),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response appendCase(ArrayList<Object> jsonValues,
                               @PathParam("datasetId") int datasetId,
                               @PathParam("undo") boolean undo) {

        ComponentState.trace1(">> appendCase", 67108864);
        ComponentState.trace1("target=/datasets/" + datasetId + "/cases", 67108864);
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc != null) {
            addCase(jsonValues, dataDoc, dataDoc.rowCount(), undo);
            CaseCountResponse ccresp = new CaseCountResponse(dataDoc.rowCount());
            return Response.status(201).entity(ccresp).build();
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }

    /**
     * Inserts numCases rows at caseIndex and, optionally, fills cells from jsonValues. Its entries
     * are [row, column, value] triples consumed by batchUpdateCases. Answers 201 with the row
     * count.
     */
    @POST
    @Produces("application/json")
    @Path("/{caseIndex}/{numCases}/{undo}")
    @ApiOperation(value = "Insert multiple cases", notes = "Insert multiple cases")
    @ApiResponses(value = {
        @ApiResponse(code = 201, message = "Successful operation", response = CaseCountResponse.class),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response insertMultipleCases(ArrayList<ArrayList<Object>> jsonValues,
                                        @PathParam("datasetId") int datasetId,
                                        @PathParam("caseIndex") long caseIndex,
                                        @PathParam("numCases") int numCases,
                                        @PathParam("undo") boolean undo) {

        ComponentState.trace1(">> insertMultipleCases", 67108864);
        ComponentState.trace1("target=/datasets/" + datasetId + "/cases", 67108864);
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc != null) {
            dataDoc.releaseMemory();
            // Built only for its effect on the data source; the object is not kept. The count and
            // the undo flag come straight from the path.
            new ReactRowInsertEdit(dataDoc.getDataSrc(), caseIndex, numCases, undo);

            // The batch update is skipped when the body is empty, when its first entry is empty,
            // or when that entry's row is null. Only the first entry is checked, so every later
            // entry must still carry Integer row and column indexes.
            if (!jsonValues.isEmpty() && jsonValues.get(0).size() != 0 && jsonValues.get(0).get(0) != null) {
                batchUpdateCases(dataDoc, (ArrayList) jsonValues);
            }
            CaseCountResponse ccresp = new CaseCountResponse(dataDoc.rowCount());
            return Response.status(201).entity(ccresp).build();
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }


    /**
     * Shared by insertCase and appendCase: inserts one row at targetIndex, writes rowData into it
     * column by column from column 0, then clears the cache. A null rowData leaves the new row
     * unwritten; entries beyond the column count are still passed to setCellValue.
     */
    private void addCase(ArrayList<Object> rowData,
                         IDataDocument dataDoc,
                         long targetIndex,
                         boolean undo) {
        dataDoc.releaseMemory();
        ISpssDataSrc dataSrc = dataDoc.getDataSrc();
        new ReactRowInsertEdit(dataSrc, targetIndex, 1L, undo);
        // Each JSON value goes through getCellValue, so strings are right-trimmed and null becomes
        // NULL_OBS. For example, [3, "ab  ", null] writes 3, "ab" and the missing value into
        // columns 0 to 2 of targetIndex.
        for (int col = 0; rowData != null && col < rowData.size(); col++) {
            dataSrc.getCacheMgr().setCellValue(targetIndex, col, getCellValue(rowData.get(col)), true, false);
        }
        dataDoc.getDataSrc().getCacheMgr().clearCache();
    }

    /**
     * Returns length cases starting at the 1-based caseIndex as a GetCasesModel holding the
     * values, the dataset name and the row count. Length 0 and caseIndex -1 return early with 200
     * and an unfilled array. A normal read answers 201; it answers 404 if the document is missing
     * or all 15 read attempts throw.
     */
    @GET
    @Path("/{case_index}/{length}")
    @Produces("application/json")
    @ApiOperation(value = "get case", notes = "get specific case of dataset")
    public Response getCase(@PathParam("datasetId") int datasetId,
                            @PathParam("case_index") int caseIndex,
                            @PathParam("length") int length) throws Exception {

        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);

        if (dataDoc != null) {
            Object[][] casesValues;
            // if length is zero, return an empty case array
            if (length == 0) {
                casesValues = new Object[0][dataDoc.columnCount()];
                GetCasesModel gcm = new GetCasesModel(casesValues, dataDoc.getDatasetName(), dataDoc.rowCount());
                return Response.ok(gcm).build();
            }

            // a case index of -1 returns an unfilled array sized for all cases
            if (caseIndex == -1) {
                // The cast assumes the row count fits in an int; every cell of this array is left
                // null.
                casesValues = new Object[(int)dataDoc.rowCount()][dataDoc.columnCount()];
                GetCasesModel gcm = new GetCasesModel(casesValues, dataDoc.getDatasetName(), dataDoc.rowCount());
                return Response.ok(gcm).build();
            }

            // accounting for UI rows offset
            int UILength = length;
            // Path indexes are 1-based here, unlike the 0-based indexes of deleteCase and
            // insertCase, so caseIndex 1 reads row 0.
            int UICaseIndex = caseIndex - 1;

            // clamp to the end of the dataset
            if (UILength + UICaseIndex > dataDoc.rowCount()) {
                // With 30 rows, caseIndex 1 and length 50: UICaseIndex is 0 and 50 > 30, so
                // UILength becomes 30. With caseIndex 40 and length 10, UILength becomes 30 - 39 =
                // -9, which the next check raises to 0.
                UILength = (int)dataDoc.rowCount() - UICaseIndex;
            }

            if (UILength < 0) {
                UILength = 0;
            }

            // Any exception from getCaseArray counts as a failed attempt. The read is then
            // repeated into the same array, up to 15 times, with no pause between attempts;
            // wasSuccessful is set to 1 only after a full read returns.
            int wasSuccessful = 0;
            int attemptLimit = 15;
            int failedAttempts = 0;
            casesValues = new Object[UILength][dataDoc.columnCount()];

            while (wasSuccessful == 0 && failedAttempts < attemptLimit) {
                try {
                    casesValues = getCaseArray(casesValues, UILength, dataDoc, UICaseIndex);
                    wasSuccessful = 1;
                }
                catch (Exception e) {
                    failedAttempts++;
                }
            }

            if (wasSuccessful == 0) {
                return Response.status(404).build();
            }
            else {
                GetCasesModel gcm = new GetCasesModel(casesValues, dataDoc.getDatasetName(), dataDoc.rowCount());
                return Response.status(201).entity(gcm).build();
            }
        }
        return Response.status(404).build();
    }

    /**
     * Reads arbitrary cells named by the model's source indexes, each a [column, row] pair.
     * getCaseBatchArray returns them as [column, row, value] rows in request order, and pairs
     * outside the dataset come back as all-null rows. Retries up to 15 times on exceptions;
     * answers 201 on success and 404 otherwise or when the dataset is missing.
     */
    @POST
    @Path("/getBatch")
    @Produces("application/json")
    @ApiOperation(value = "Get specific cases at specified indices",
        notes = "Get specific cases at specified indices")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Successful operation"),
        @ApiResponse(code = 400, message = "Bad Request"),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response getBatchedCases(BatchRetrievalModel brm,
                                    @PathParam("datasetId") int datasetId) throws InterruptedException {

        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);

        if (dataDoc != null) {
            ArrayList<ArrayList<Integer>> sourceIndexes = brm.getSourceIndexes();

            int wasSuccessful = 0;
            int attemptLimit = 15;
            int failedAttempts = 0;

            // Initial value only; the first successful getCaseBatchArray call replaces it.
            Object[][] casesValues = new Object[sourceIndexes.size()][3];
            while (wasSuccessful == 0 && failedAttempts < attemptLimit) {
                try {
                    casesValues = getCaseBatchArray(sourceIndexes, dataDoc);
                    wasSuccessful = 1;
                }
                catch (Exception e) {
                    failedAttempts++;
                }
            }

            if (wasSuccessful == 0) {
                return Response.status(404).build();
            }
            else {
                GetCasesModel gcm = new GetCasesModel(casesValues, dataDoc.getDatasetName(), dataDoc.rowCount());
                return Response.status(201).entity(gcm).build();
            }
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }

    /**
     * Reads a rectangular block limited to flagged columns and, optionally, to listed rows,
     * flattened into one row of values by agGetCaseBatchArray. The model supplies the [column,
     * row] start and end corners, per-column flags indexed by absolute column number, and row
     * numbers. A first row entry of -1 means every row.
     */
    @POST
    @Path("/getBatchNonContiguous")
    @Produces("application/json")
    @ApiOperation(value = "Get specific cases at specified indices",
        notes = "Get specific cases at specified indices")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Successful operation"),
        @ApiResponse(code = 400, message = "Bad Request"),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response getBatchedNonContiguousCases(BatchRetrieveNonContiguousModel brm,
                                    @PathParam("datasetId") int datasetId) throws InterruptedException {

        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);

        if (dataDoc != null) {
            ArrayList<ArrayList<Integer>> sourceIndexes = brm.getSourceIndexes();
            ArrayList<ArrayList<Boolean>> sourceCols = brm.getSourceColumns();

            int wasSuccessful = 0;
            int attemptLimit = 15;
            int failedAttempts = 0;

            Object[][] casesValues = new Object[1][sourceIndexes.size()];
            while (wasSuccessful == 0 && failedAttempts < attemptLimit) {
                try {
                    // The lists are unpacked inside the try, so a body missing either corner or
                    // the column flags throws IndexOutOfBoundsException on every attempt and ends
                    // in 404.
                    ArrayList<Integer> startIndexes = sourceIndexes.get(0);
                    ArrayList<Integer> endIndexes = sourceIndexes.get(1);
                    ArrayList<Boolean> cols = sourceCols.get(0);
                    ArrayList<Long> rowsIndexes = brm.getSourceRows();
                    casesValues = agGetCaseBatchArray(startIndexes, endIndexes, cols, rowsIndexes, dataDoc);
                    wasSuccessful = 1;
                }
                catch (Exception e) {
                    failedAttempts++;
                }
            }

            if (wasSuccessful == 0) {
                return Response.status(404).build();
            }
            else {
                GetCasesModel gcm = new GetCasesModel(casesValues, dataDoc.getDatasetName(), dataDoc.rowCount());
                return Response.status(201).entity(gcm).build();
            }
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }

    /**
     * Optionally sorts the dataset by the given column ids, then returns every cell of every row
     * in a GetCasesResponse, together with the column types. The sort runs as command syntax
     * before anything is read, so the rows returned follow the new order.
     */
    @GET
    @Produces("application/json")
    @ApiOperation(value = "Get cases", notes = "Get cases of dataset")
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Successful operation", response = GetCasesResponse.class),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response getCases(@PathParam("datasetId") int datasetId,
                             @QueryParam("page") int page,
                             @QueryParam("per_page") int per_page,
                             @QueryParam("sort") List<String> column_ids)
                                                                         throws Exception {
        ComponentState.trace1(">> getCases", 67108864);
        ComponentState.trace1("target=/datasets/" + datasetId + "/cases",
                              67108864);
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc != null) {
            boolean empty = dataDoc.isDocumentEmpty();
            ComponentState.trace1("Dataset is empty: " + empty, 67108864);
            // Every key is validated before any sorting, so one bad key such as "a b" returns 400
            // with the order unchanged.
            if (null != column_ids) {
                for (String col : column_ids) {
                    if (!isSortKey(col)) {
                        return m_BadRequest;
                    }
                }
                sortCases(column_ids);
            }
            long rowCount = dataDoc.rowCount();
            int columnCount = dataDoc.columnCount();
            GetCasesResponse caseResp = new GetCasesResponse(dataDoc.getDatasetName(), columnCount);
            // One type per column is recorded, in column order, before any cell is added.
            for (int i = 0; i < columnCount; i++) {
                caseResp.setVariableType(dataDoc.getVariable(i).getType());
            }
            for (long j = 0; j < rowCount; j++) {
                for (int i = 0; i < columnCount; i++) {
                    boolean highPriorityLoading = true;
                    // For each cell, pageAhead is requested once, then the thread sleeps 1 ms per
                    // poll until isCellCached reports the cell loaded. There is no limit on the
                    // wait, and cells are fetched one at a time in row-major order.
                    while (!dataDoc.getDataSrc().getCacheMgr().isCellCached(j, i)) {
                        if (highPriorityLoading == true) {
                            dataDoc.getDataSrc().getCacheMgr().pageAhead(j, i, 1);
                            highPriorityLoading = false;
                        }
                        Thread.sleep(1);
                    }
                    OBS obs = dataDoc.getCellValue(j, i);
                    caseResp.setCellValue(obs);
                }
                // Cells are appended in column order and addCase closes the row, so the response
                // holds rowCount rows of columnCount values each.
                caseResp.addCase();
            }
            return Response.ok().entity(caseResp).build();
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }

    /**
     * Writes a block of values starting at the 0-based (row_index, col_index) over
     * selectedRows_length rows, reusing the supplied value rows cyclically, and answers 204. The
     * indexes are not range-checked here.
     */
    @PATCH
    @Path("/{row_index}/{col_index}/{selectedRows_length}")
    @Produces("application/json")
    @ApiOperation(value = "Update case", notes = "update case data")
    public Response updateCaseData(UpdateCasesModel updateModel,
                                   @PathParam("datasetId") int datasetId,
                                   @PathParam("row_index") int rowIndex,
                                   @PathParam("col_index") int colIndex,
                                   @PathParam("selectedRows_length") int rowsToUpdate) {
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc == null) {
            return Response.status(404).build();
        }

        updateCaseData(updateModel, rowIndex, colIndex, rowsToUpdate, dataDoc);

        return Response.noContent().build();
    }

    /**
     * Target row i takes value row i modulo values.size(), written left to right from colIndex.
     * With two value rows and rowsToUpdate 5, the rows written use value rows 0, 1, 0, 1, 0. When
     * rowsToUpdate is above 0, an empty values list throws on the first get.
     */
    private void updateCaseData(UpdateCasesModel updateModel,
                                int rowIndex,
                                int colIndex,
                                int rowsToUpdate,
                                IDataDocument dataDoc) {

        boolean isUserInitiated = false;
        int wrapAroundValues = 0;
        int currentRowIndex = rowIndex;
        OBS obsValue = new OBS();

        ArrayList<Object> values = updateModel.getValues();
        for (int i = 0; i < rowsToUpdate; i++) {
            int currentColIndex = colIndex;

            // Wraps around the values array if the number of rows
            // to update exceeds the number of provided value rows
            if (wrapAroundValues >= values.size()) {
                wrapAroundValues = 0;
            }
            ArrayList<Object> currentValues = (ArrayList<Object>) values.get(wrapAroundValues);
            for (int ii = 0; ii < currentValues.size(); ii++) {
                Object o = currentValues.get(ii);

                // Unlike getCellValue, strings are not right-trimmed here. A value of another
                // type, such as a Boolean, matches no branch and leaves obsValue unchanged. The
                // previous cell's value, or an empty OBS at the start, is then written again.
                if (o instanceof Integer) {
                    obsValue = new OBS((int)o);
                }
                else if (o instanceof String){
                    obsValue = new OBS((String)o);
                }
                else if (o instanceof Long){
                    obsValue = new OBS((long)o);
                }
                else if (o instanceof Double){
                    obsValue = new OBS((double)o);
                }
                else if (o == null){
                    obsValue = new OBS(NULL_OBS);
                }

                // Writes go straight to the cache manager, with no lock and no clearCache
                // afterwards, unlike updateCell and addCase.
                dataDoc.getDataSrc().getCacheMgr().setCellValue(currentRowIndex, currentColIndex, obsValue, true, isUserInitiated);
                currentColIndex++;
            }
            currentRowIndex++;
            wrapAroundValues++;
        }
    }

    /**
     * Applies a list of [row, column, value] triples through batchUpdateCases and answers 204 once
     * it returns, which includes waiting for the last written cell to read back.
     */
    @PATCH
    @Path("/batchUpdate")
    @Produces("application/json")
    @ApiOperation(value = "Update case", notes = "update case data")
    public Response updateCaseBatch(UpdateCasesBatchModel updateCasesBatchModel,
                                   @PathParam("datasetId") int datasetId) {

        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc == null) {
            return Response.status(404).build();
        }

        batchUpdateCases(dataDoc, updateCasesBatchModel.getValues());

        return Response.noContent().build();
    }

    /**
     * Writes each triple's value into its cell, skipping cells outside the current row and column
     * counts, with a 5 ms pause after each triple. It then blocks until the last triple's cell
     * reads back the last built value, clearing the cache and re-paging the cell about once a
     * second, and finally clears the cache. An interrupt ends either phase early.
     */
    private void batchUpdateCases(IDataDocument dataDoc,
                                  ArrayList<ArrayList> values){
        boolean isUserInitiated = false;
        OBS obsValue = new OBS();
        int i = 0;
        for (; i < values.size(); i++) {
            ArrayList<Object> rowColVal = values.get(i);

            // Row and column must be Integer objects; any other element type throws
            // ClassCastException from the (int) cast, and nothing here catches it.
            int currentRowIndex = (int) rowColVal.get(0);
            int currentColIndex = (int) rowColVal.get(1);
            Object o = rowColVal.get(2);

            if (o instanceof Integer) {
                obsValue = new OBS((int)o);
            }
            else if (o instanceof String){
                obsValue = new OBS((String)o);
            }
            else if (o instanceof Long){
                obsValue = new OBS((long)o);
            }
            else if (o instanceof Double){
                obsValue = new OBS();
                obsValue.setNum((double)o);
            }
            else if (o == null){
                obsValue = new OBS(NULL_OBS);
            }
            // An out-of-range triple is skipped, but obsValue has already been rebuilt for it, and
            // the read-back check below uses that value.
            if (dataDoc.rowCount() > currentRowIndex && dataDoc.columnCount() > currentColIndex){
                synchronized (m_dataCacheLock) {
                    dataDoc.getDataSrc().getCacheMgr().setCellValue(currentRowIndex, currentColIndex, obsValue, true,
                        isUserInitiated);
                }
            }
            // The pause follows every triple, written or not, so 200 triples take at least one
            // second. An interrupt breaks out of the writing loop.
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }

        if (values.isEmpty()) {
            return;
        }

        // Wait until the last cell, if it was written, reads back the new value before clearing the cache
        ArrayList<Object> rowColVal = values.get(values.size()-1);
        int currentRowIndex = (int) rowColVal.get(0);
        int currentColIndex = (int) rowColVal.get(1);
        // After a complete loop, obsValue holds the value built for the final triple, which is the
        // value expected back from the cache.
        OBS lastUpdatedValue = obsValue;

        // isWritten repeats the range check used for writing, so no waiting happens when the last
        // triple was skipped. The column's format decides whether the comparison uses
        // right-trimmed strings or exact numbers.
        boolean isWritten = dataDoc.rowCount() > currentRowIndex && dataDoc.columnCount() > currentColIndex;
        boolean isStringDataType = isWritten && dataDoc.getVariable(currentColIndex).getFormat().getFormatType().isStringFormat();
        // Loops while the cached value differs from the expected one. For a string column, "ab   "
        // and "ab" count as equal after rightTrim; for numbers, the doubles must be exactly equal.
        // Each pass clears the whole cache and then waits for the cell to be paged back in.
        waiting:
        while (isWritten && ((isStringDataType &&
            !SPSS_Format.rightTrim(dataDoc.getDataSrc().getCacheMgr().getCellValue(currentRowIndex, currentColIndex).getString()).equals(SPSS_Format.rightTrim(lastUpdatedValue.getString())))
            ||
            (!isStringDataType &&
                dataDoc.getDataSrc().getCacheMgr().getCellValue(currentRowIndex, currentColIndex).getNum() !=
                    lastUpdatedValue.getNum()))
            ) {
            boolean cellCachedManagedToLoad = false;
            synchronized (m_dataCacheLock) {
                dataDoc.getDataSrc().getCacheMgr().clearCache();
            }
            // Polls once per second, holding the lock only for the check and, when the cell is
            // absent, a pageAhead. The outer condition then re-reads the value; there is no
            // attempt limit.
            do {
                try {
                    Thread.sleep(1000);
                    synchronized (m_dataCacheLock) {
                        cellCachedManagedToLoad = dataDoc.getDataSrc().getCacheMgr().isCellCached(currentRowIndex,
                            currentColIndex);

                        if (!cellCachedManagedToLoad) {
                            dataDoc.getDataSrc().getCacheMgr().pageAhead(currentRowIndex, currentColIndex, 1);
                        }
                    }
                } catch (InterruptedException e) {
                    // On interrupt, the label ends the whole wait and goes straight to the final
                    // clearCache.
                    break waiting;
                }
            } while (!cellCachedManagedToLoad);
        }
        dataDoc.getDataSrc().getCacheMgr().clearCache();
    }

    /**
     * Writes either one value at (row_index, col_index) or, when the body's value is a list of
     * lists, a block anchored there. For example, [[1, 2], [3, 4]] at (5, 2) writes 1 to (5, 2), 2
     * to (5, 3), 3 to (6, 2) and 4 to (6, 3). Values go through getCellValue, indexes are not
     * range-checked, and the cache is cleared before 204.
     */
    @PUT
    @Path("/{row_index}/{col_index}")
    @Produces("application/json")
    @ApiOperation(value = "update a cell", notes = "update a cell")
    public Response updateCell(UpdateCasesModel updateModel, @PathParam("datasetId") int datasetId,
                               @PathParam("row_index") int rowIndex,
                               @PathParam("col_index") int colIndex) {
        boolean isUserInitiated = false;
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);
        if (dataDoc == null) {
            return Response.status(404).build();
        }
        Object val = updateModel.getValue();
        if (val instanceof ArrayList) {
            ArrayList<Object> values = (ArrayList<Object>)updateModel.getValue();
            for (int i = 0; i < values.size(); i++) {
                ArrayList<Object> v = (ArrayList<Object>)values.get(i);
                for (int j = 0; j < v.size(); j++) {
                    OBS value = getCellValue(v.get(j));
                    // A flat list such as [1, 2] throws ClassCastException at the cast above,
                    // because each element must itself be an ArrayList; the row offset is added in
                    // long arithmetic.
                    dataDoc.getDataSrc().getCacheMgr().setCellValue((long) rowIndex + i, colIndex + j, value, true, isUserInitiated);
                }
            }
        } else {
            OBS value = getCellValue(val);
            dataDoc.getDataSrc().getCacheMgr().setCellValue(rowIndex, colIndex, value, true, isUserInitiated);
        }
        dataDoc.getDataSrc().getCacheMgr().clearCache();
        return Response.noContent().build();
    }

    /**
     * Moves or pastes the rows listed in the model to the target row, which must lie in 0 to
     * rowCount - 1. Any other operation gives 400, and the chosen helper checks the source
     * indexes.
     */
    @PUT
    @Produces("application/json")
    @ApiOperation(value = "Move or paste cases", notes = "Move or paste cases")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Successful operation"),
        @ApiResponse(code = 400, message = "Bad Request"),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response moveOrPasteCases(MoveOrPasteCasesModel model,
                                     @PathParam("datasetId") int datasetId) throws InterruptedException {
        ComponentState.trace1(">> moveOrPasteCases", 67108864);
        ComponentState.trace1("target=/datasets/" + datasetId + "/cases",
                              67108864);
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);

        if (dataDoc != null) {
            long rowCount = dataDoc.rowCount();
            ComponentState.trace1("Dataset row count: " + rowCount, 67108864);

            Vector<Long> srcRowIndexes = model.getSourceIndexes();
            long targetRowIndex = model.getTargetIndex();
            MoveOrPasteCasesModel.Operations op = model.getOperation();

            ComponentState.trace1("Target Index: " + targetRowIndex, 67108864);
            ComponentState.trace1("Operation: " + op.getValue(), 67108864);
            // With 10 rows, target 10 is refused, so this endpoint cannot place rows after the
            // last existing row.
            if (targetRowIndex >= rowCount || targetRowIndex < 0) {
                return m_BadRequest;
            }

            switch (op) {
            case MOVECASES:
                return moveCases(dataDoc, srcRowIndexes, targetRowIndex);
            case PASTECASES:
                return pasteCases(dataDoc, srcRowIndexes, targetRowIndex);
            default:
                return m_BadRequest;
            }
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }


    /**
     * Empties every cell of each listed column: numeric columns get NULL_OBS and all other types
     * an empty string. All indexes are checked before any write, so one bad index returns 400 with
     * nothing changed. Returns 204 and does not clear the cache.
     */
    @PUT
    @Path("/column")
    @Produces("application/json")
    @ApiOperation(value = "Clear a column cells value", notes = "Clear column cells value")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Successful operation"),
        @ApiResponse(code = 400, message = "Bad Request"),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response clearColumnCellsValue(ClearColumnCellsModel model,
                                          @PathParam("datasetId") int datasetId) {
        boolean isUserInitiated = false;

        ArrayList<Integer> colIndexes = model.getVarIndexes();

        ComponentState.trace1(">> setColumnCellsValue", 67108864);
        ComponentState.trace1("target=/datasets/" + datasetId + "/cases"
                              + "/column", 67108864);
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);

        if (dataDoc != null) {
            int columns = dataDoc.columnCount();
            long rows = dataDoc.rowCount();

            ArrayList<OBS> newObsVals = new ArrayList<OBS>(colIndexes.size());
            for (int colIndex : colIndexes) {
                if (colIndex >= columns || colIndex < 0) {
                    return m_BadRequest;
                }

                // The replacement value is built once per listed column and reused in the row loop
                // below; a column listed twice gets two entries and is written twice.
                short varType = dataDoc.getVariable(colIndex).getType();
                OBS newObs = new OBS();
                // type 0 is numeric; numeric cells are cleared to the missing value
                if (0 == varType) {
                    newObs.setNum(NULL_OBS);
                } else {
                    newObs.setString("");
                }
                newObsVals.add(newObs);
            }

            // Writes one cell at a time without the cache lock; 1000 rows and 3 columns make 3000
            // setCellValue calls.
            for (long i = 0; i < rows; i++) {
                for (int j = 0; j < colIndexes.size(); j++) {
                    dataDoc.getDataSrc().getCacheMgr().setCellValue(i, colIndexes.get(j), newObsVals.get(j), true, isUserInitiated);
                }
            }
            
            return Response.noContent().build();
        }

        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }

    /**
     * Returns every row of the inclusive column range startCol..endCol as a row-major array of
     * strings and doubles. If either bound is at or past the column count, the answer is 200 with
     * an empty list, not an error.
     */
    @GET
    @Path("/column")
    @Produces("application/json")
    @ApiOperation(value = "Get a column cells value", notes = "Get column cells value")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Successful operation"),
        @ApiResponse(code = 400, message = "Bad Request"),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response getColumnData(@PathParam("datasetId") int datasetId,
                                  @QueryParam("startCol") int startColIndex,
                                  @QueryParam("endCol") int endColIndex) {
        ComponentState.trace1(">> getColumnCellsValue", 67108864);
        ComponentState.trace1("target=/datasetId/" + datasetId + "/cases"
                              + "/column", 67108864);
        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);

        if (dataDoc != null) {

            int nColumns = dataDoc.columnCount();

            if (startColIndex >= nColumns || endColIndex >= nColumns) {
                return Response.ok().entity(new ArrayList<Object>()).build();
            }

            // startCol 2 and endCol 4 give 3 columns; the int cast on the row count assumes it
            // fits in an int.
            int nOfSelectedCol = endColIndex - startColIndex + 1;
            long nRows = dataDoc.rowCount();
            OBS[][] segment = new OBS[nOfSelectedCol][(int)nRows];

            // ColumnDataProvider returns each column as an OBS array; unlike the batch readers,
            // this path uses no pageAhead polling and no lock.
            ColumnDataProvider dataSource = new ColumnDataProvider(dataDoc.getDataSrc());
            for (int col = 0; col < segment.length; col++) {
                segment[col] = dataSource.getColumn(startColIndex + col);
            }

            Object[][] columnsValues = new Object[(int)nRows][nOfSelectedCol];
            // Transposes the column-major segment into [row][column]. Numeric missing values stay
            // as -Double.MAX_VALUE here instead of becoming null, and strings are not
            // right-trimmed.
            for (int j = 0; j < segment[0].length; j++) {
                for (int i = 0; i < segment.length; i++) {
                    columnsValues[j][i] = segment[i][j].isString() ? segment[i][j].getString() : segment[i][j].getNum();
                }
            }
            
            return Response.ok().entity(columnsValues).build();

        }

        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();
    }

    /**
     * Formats selected cells of one column as display strings using the variable's own format.
     * Strings are right-trimmed, numbers go through the formatter built by mFormatter, and date or
     * time values are first converted with ValueFormatter.convertDateDoubleToLong. Missing values
     * give an empty string.
     */
    @POST
    @Path("/format/matches")
    @Produces("application/json")
    @ApiOperation(value = "Get specific formatted cases in column",
        notes = "Get specific formatted cases in column")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Successful operation"),
        @ApiResponse(code = 400, message = "Bad Request"),
        @ApiResponse(code = 404, message = "No such dataSet")
    })
    public Response getFormattedCasesInColumn(FormattedCasesModel fcm,
                                    @PathParam("datasetId") int datasetId) throws InterruptedException {

        LocallyUniqueId dId = new LocallyUniqueId(datasetId);
        IDataDocument dataDoc = m_dataMgr.findDataDocument(dId);

        if (dataDoc != null) {
            int targetIndex = fcm.getTargetIndex();
            long rows = dataDoc.rowCount();

            // getVariable is called with an unchecked targetIndex, so the column index must be
            // valid before anything else runs.
            SPSS_Format cellFormat = dataDoc.getVariable(targetIndex).getFormat();
            boolean isString = cellFormat.getFormatType().isStringFormat();
            boolean isDate = cellFormat.getFormatType().isDateOrTimeFormat();
            Format formatter = mFormatter.buildFormatter(cellFormat);

            Vector<Integer> matchesIndexes = fcm.getSourceIndexes();

            // A single requested row takes the cell-batch path, which pages only that one cell,
            // passed as a [column, row] pair. Larger requests read the whole column at once below.
            if (matchesIndexes.size() == 1) {
                ArrayList<ArrayList<Integer>> entry = new ArrayList<>();
                ArrayList<Integer> entryValues = new ArrayList<>();
                entryValues.add(targetIndex);
                entryValues.add(matchesIndexes.get(0));
                entry.add(entryValues);
                Object[][] fetched = getCaseBatchArray(entry, dataDoc);
                ArrayList<String> formattedValue = new ArrayList<>();
                String v;
                // A row out of range leaves the value null and yields "". Numbers are parsed back
                // from their string form because the batch array stores them as boxed Doubles.
                if (fetched[0][2] == null) {
                    v = "";
                } else if (isString) {
                    v = SPSS_Format.rightTrim(fetched[0][2].toString());
                } else if (!isDate) {
                    Double valueToFormat = Double.parseDouble(fetched[0][2].toString());
                    v = formatter.format(valueToFormat);
                } else {
                    Double valueToFormat = Double.parseDouble(fetched[0][2].toString());
                    v = formatter.format(new Date(ValueFormatter.convertDateDoubleToLong(valueToFormat)));
                }
                formattedValue.add(v);
                return Response.ok().entity(formattedValue).build();
            }
            // The multi-row path reads the full column and drops any requested row at or past
            // rowCount. The result can then be shorter than the request, and positions no longer
            // line up with it.
            ColumnDataProvider dataSource = new ColumnDataProvider(dataDoc.getDataSrc());
            OBS[] segment;

            segment = dataSource.getColumn(targetIndex);

            ArrayList<String> formattedMatches = new ArrayList<>();
            for (int i = 0; i < matchesIndexes.size(); i++) {
                if (matchesIndexes.get(i) < rows) {
                    OBS cellValue = segment[matchesIndexes.get(i)];
                    String v;
                    if (isString) {
                        v = SPSS_Format.rightTrim(cellValue.getString());
                    } else if (cellValue.getNum() == NULL_OBS) {
                        v = "";
                    } else if (!isDate) {
                        v = formatter.format(cellValue.getNum());
                    } else {
                        v = formatter.format(new Date(ValueFormatter.convertDateDoubleToLong(cellValue.getNum())));
                    }
                    formattedMatches.add(v);
                }
            }
            return Response.ok().entity(formattedMatches).build();
        }
        ComponentState.trace1("No such dataset: " + datasetId, 67108864);
        return Response.status(404).build();

    }

    /**
     * Checks that every selected row lies in 0 to rowCount - 1, then hands the whole move to
     * DataMgr.sendMoveRowsMsg and answers 204 once that call returns.
     */
    private Response moveCases(IDataDocument dataDoc, Vector<Long> selectedRows, long targetRow) {
        ComponentState.trace1("Move Cases", 67108864);
        long datarows = dataDoc.rowCount();
        for (long r : selectedRows) {
            if (r >= datarows || r < 0) {
                return m_BadRequest;
            }
        }

        dataDoc.releaseMemory();
        m_dataMgr.sendMoveRowsMsg(dataDoc.getDatasetId(), selectedRows, targetRow, false);
        return Response.noContent().build();
    }

    /**
     * Copies each selected row's cells into fresh OBS objects, inserts that many rows at
     * targetRow, and writes the copies there in selection order; this code does not remove the
     * selected rows. A row equal to the target is skipped: {2, 3, 5} with target 3 copies rows 2
     * and 5, inserts two rows at 3 and fills rows 3 and 4.
     */
    private Response pasteCases(IDataDocument dataDoc, Vector<Long> selectedRows, long targetRow) throws InterruptedException {
        boolean isUserInitiated = false;
        ComponentState.trace1("Paste Cases", 67108864);
        long datarows = dataDoc.rowCount();
        int columns = dataDoc.columnCount();
        int numOfRows = selectedRows.size();
        ArrayList<ArrayList<OBS>> cutRows = new ArrayList<ArrayList<OBS>>(numOfRows);

        dataDoc.releaseMemory();
        // Validation happens while copying, so a bad index later in the list returns 400 after
        // earlier rows were read but before anything is inserted.
        for (long r : selectedRows) {
            if (r >= datarows || r < 0) {
                return m_BadRequest;
            }
            if (r == targetRow) {
                // Nothing to paste in this row
                continue;
            }
            ArrayList<OBS> v = new ArrayList<OBS>(columns);
            for (int i = 0; i < columns; i++) {
                // Same wait as getCases: one pageAhead, then 1 ms sleeps until the cell is cached.
                for (boolean isAhead = true; dataDoc.getDataSrc().getCacheMgr().isCellCached(r, i) != true;) {
                    if (isAhead) {
                        dataDoc.getDataSrc().getCacheMgr().pageAhead(r, i, 1);
                        isAhead = false;
                    }
                    Thread.sleep(1);
                }
                OBS obs = dataDoc.getCellValue(r, i);
                // Each cell is copied into a new OBS with set rather than kept by reference. All
                // copies are taken before the insert below shifts row indexes.
                OBS newObs = new OBS();
                newObs.set(obs);
                v.add(newObs);
            }
            cutRows.add(v);
        }


        numOfRows = cutRows.size();
        // Inserted with undo false, one new row per copied row; a skipped target row adds none.
        new ReactRowInsertEdit(dataDoc.getDataSrc(), targetRow, numOfRows, false);
        for (long nRow = targetRow; nRow < (targetRow + numOfRows); nRow++) {
            for (int col = 0; col < columns; col++) {
                dataDoc.getDataSrc().getCacheMgr().setCellValue(nRow, col, cutRows.get((int)(nRow - targetRow)).get(col), true, isUserInitiated);
            }
        }
        return Response.noContent().build();
    }

    // Get the requested cells, loading them in batches
    private Object[][] getCaseBatchArray(ArrayList<ArrayList<Integer>> sourceIndexes, IDataDocument dataDoc) {
        // Reads cells named by [column, row] pairs in batches of 3000. For each batch, all
        // uncached in-range cells are first requested with pageAhead, then each is waited for and
        // read, all under m_dataCacheLock. Result rows are [column, row, value] in request order:
        // strings right-trimmed, numbers as Double, and missing, imputed, empty or NULL_OBS values
        // as null. Out-of-range pairs leave their row all null.
        Object[][] casesValues = new Object[sourceIndexes.size()][3];
        int batchLoadSize = 3000;
        int lastIndex = sourceIndexes.size() - 1;

        // Queue up the requested cells for loading
        synchronized (m_dataCacheLock) {
            // With 7000 pairs, lastIndex 6999 gives 6999/3000 + 1 = 3 batches, covering 0–2999,
            // 3000–5999 and 6000–6999. An empty list gives lastIndex -1 and one batch whose
            // indexes all exceed it.
            for (int ii = 0; ii < (lastIndex/batchLoadSize + 1); ii++) {
                for (int i = ii * batchLoadSize; i < (ii + 1) * batchLoadSize; i++) {
                    // Setting i to the batch end lets the loop step push it past the bound, ending
                    // the batch once the list runs out; i = 7000 in the third batch becomes 9000,
                    // then 9001.
                    if (i > lastIndex) {
                        i = (ii + 1) * batchLoadSize;
                        continue;
                    }
                    int colIndex = sourceIndexes.get(i).get(0);
                    long rowIndex = sourceIndexes.get(i).get(1);
                    if (colIndex < dataDoc.columnCount() && rowIndex < dataDoc.rowCount() &&
                            (dataDoc.getDataSrc().getCacheMgr().isCellCached(rowIndex, colIndex) != true)) {
                        dataDoc.getDataSrc().getCacheMgr().pageAhead(rowIndex, colIndex, 1);
                    }
                }

                // Retrieving the fetched values
                for (int i = ii * batchLoadSize; i < (ii + 1) * batchLoadSize; i++) {
                    if (i > lastIndex) {
                        i = (ii + 1) * batchLoadSize;
                        continue;
                    }
                    int colIndex = sourceIndexes.get(i).get(0);
                    long rowIndex = sourceIndexes.get(i).get(1);
                    if (colIndex < dataDoc.columnCount() && rowIndex < dataDoc.rowCount()) {
                        casesValues[i][0] = colIndex;
                        casesValues[i][1] = rowIndex;
                        boolean isAhead = true;
                        boolean isCellLoaded;
                        // Busy-waits without sleeping: pageAhead is issued once more if the cell
                        // is still missing, then isCellCached is polled until true, with no
                        // attempt limit.
                        do {
                            isCellLoaded = dataDoc.getDataSrc().getCacheMgr().isCellCached(rowIndex, colIndex);
                            if (!isCellLoaded && isAhead) {
                                isAhead = false;
                                dataDoc.getDataSrc().getCacheMgr().pageAhead(rowIndex, colIndex, 1);
                            }
                        } while (!isCellLoaded);

                        OBS value = dataDoc.getDataSrc().getCacheMgr().getCellValue(rowIndex, colIndex);
                        if (value != null && value.isString()) {
                            casesValues[i][2] = SPSS_Format.rightTrim(value.getString());
                        } else if (value != null && !value.isImputed() && !value.isEmpty()) {
                            double num = value.getNum();
                            if (num == NULL_OBS) {
                                casesValues[i][2] = null;
                            }
                            else {
                                casesValues[i][2] = num;
                            }

                        } else {
                            casesValues[i][2] = null;
                        }
                    }
                }
            }
        }
        return casesValues;
    }

    // Get the cells of a column/row range, limited to the selected columns and optionally to specific rows
    private Object[][] agGetCaseBatchArray(ArrayList<Integer> startIndexes,
                                           ArrayList<Integer> endIndexes,
                                           ArrayList<Boolean> cols, ArrayList<Long> rowsIndexes, IDataDocument dataDoc) {
        // Walks the block between the inclusive [column, row] corners in row-major order. It keeps
        // cells whose flag in cols is true and, unless rowsIndexes starts with -1, whose row
        // appears in rowsIndexes. Kept values are packed in visit order into casesValues[0], with
        // the same 3000-cell batching and value conversion as getCaseBatchArray, all under
        // m_dataCacheLock.
        int valueCounter = 0;
        int NOT_SET = -1;
        int batchLoadSize = 3000;


        int startCol = startIndexes.get(0);
        int startRow = startIndexes.get(1);

        // Corners (2, 10) and (4, 11) give 2 rows and 3 columns, so lastIndex is 5. i = 0..5
        // visits (col 2, row 10), (3, 10), (4, 10), (2, 11), (3, 11), (4, 11).
        int totalNumberOfRows = endIndexes.get(1) - startIndexes.get(1) + 1;
        int totalNumberOfCols = endIndexes.get(0) - startIndexes.get(0) + 1;

        int totalNumberOfSelectedCols = 0;
        // Flags are indexed by absolute column number, not relative to startCol. With flags true
        // only at 2 and 4, the example above keeps 2 columns, giving 4 values when all rows are
        // wanted.
        for (int i = startCol; i <= endIndexes.get(0); i++) {
            if (cols.size() > i && cols.get(i)) {
                totalNumberOfSelectedCols += 1;
            }
        }

        int lastIndex = (totalNumberOfRows * totalNumberOfCols) - 1;

        Object[][] casesValues;
        // rowsIndexes.get(0) is unboxed for this comparison, so an empty rowsIndexes throws here.
        // When specific rows are listed, the array has room for each listed row, and slots for
        // listed rows outside the block stay null at the end.
        if (rowsIndexes.get(0) == NOT_SET) {
            casesValues = new Object[1][totalNumberOfRows * totalNumberOfSelectedCols];
        } else {
            casesValues = new Object[1][rowsIndexes.size() * totalNumberOfSelectedCols];
        }

        // Queue up the requested cells for loading
        synchronized (m_dataCacheLock) {
            for (int ii = 0; ii < (lastIndex/batchLoadSize + 1); ii++) {
                for (int i = ii * batchLoadSize; i < (ii + 1) * batchLoadSize; i++) {
                    if (i > lastIndex) {
                        i = (ii + 1) * batchLoadSize;
                        continue;
                    }
                    // Position i maps to column i % totalNumberOfCols and row i /
                    // totalNumberOfCols, offset by the start corner.
                    int currCol = (i % totalNumberOfCols) + startCol;
                    long currRow = (i / totalNumberOfCols) + startRow;
                    // indexOf compares the boxed currRow against the Long entries, so each visited
                    // cell costs a linear scan of rowsIndexes when specific rows are listed.
                    if (currCol < dataDoc.columnCount() && currRow < dataDoc.rowCount()
                        && cols.size() > currCol
                        && cols.get(currCol)
                        && (rowsIndexes.get(0) == NOT_SET || rowsIndexes.indexOf(currRow) != -1)  // all rows, or one of the specific rows
                        && (dataDoc.getDataSrc().getCacheMgr().isCellCached(currRow, currCol) != true)
                        ) {
                        dataDoc.getDataSrc().getCacheMgr().pageAhead(currRow, currCol, 1);
                    }
                }

                // Retrieving the fetched values
                for (int i = ii * batchLoadSize; i < (ii + 1) * batchLoadSize; i++) {
                    if (i > lastIndex) {
                        i = (ii + 1) * batchLoadSize;
                        continue;
                    }
                    int currCol = (i % totalNumberOfCols) + startCol;
                    long currRow = (i/totalNumberOfCols) + startRow;
                    if (currCol < dataDoc.columnCount() && currRow < dataDoc.rowCount()
                        && cols.size() > currCol
                        && cols.get(currCol)
                        && (rowsIndexes.get(0) == NOT_SET || rowsIndexes.indexOf(currRow) != -1)  // all rows, or one of the specific rows
                        ) {
                        boolean isAhead = true;
                        boolean isCellLoaded;
                        do {
                            isCellLoaded = dataDoc.getDataSrc().getCacheMgr().isCellCached(currRow, currCol);
                            if (!isCellLoaded && isAhead) {
                                isAhead = false;
                                dataDoc.getDataSrc().getCacheMgr().pageAhead(currRow, currCol, 1);
                            }
                        } while (!isCellLoaded);

                        OBS value = dataDoc.getDataSrc().getCacheMgr().getCellValue(currRow, currCol);
                        if (value != null && value.isString()) {
                            casesValues[0][valueCounter] = SPSS_Format.rightTrim(value.getString());
                        } else if (value != null && !value.isImputed() && !value.isEmpty()) {
                            double num = value.getNum();
                            if (num == NULL_OBS) {
                                casesValues[0][valueCounter] = null;
                            }
                            else {
                                casesValues[0][valueCounter] = num;
                            }

                        } else {
                            casesValues[0][valueCounter] = null;
                        }
                        // The counter advances only for kept cells, in the order the retrieval
                        // pass visits them, so casesValues[0] fills front to back.
                        valueCounter += 1;
                    }
                }
            }
        }
        return casesValues;
    }

    /**
     * Return the selected cases array objects.
     *
     * @param result           Host of Objects array rows and columns
     *                         to represent a selected cases.
     * @param selectedRows     Selected rows num.
     * @param dataDoc          The dataset contains the rows.
     * @param startingRowIndex The start row
     * @return The cases array selected
     */
    private Object[][] getCaseArray(Object[][] result, int selectedRows, IDataDocument dataDoc, int startingRowIndex) {
        // at least one whole row per batch
        int batchLoadSize = Math.max(3000, dataDoc.columnCount());
        // Each batch covers batchLoadSize / columns whole rows. With 10 columns that is 300 rows,
        // so 450 selected rows (4500 cells) run 4500/3000 + 1 = 2 batches: relative rows 0–299 and
        // 300–449. With 5000 columns, each batch holds exactly one row.
        int totalNumberOfCells = dataDoc.columnCount() * selectedRows;
        int columns = dataDoc.columnCount();

        // Queue up the requested cells for loading
        synchronized (m_dataCacheLock) {
            // The row condition (row + 1 - startingRowIndex) * columns <= totalNumberOfCells stops
            // at the last selected row, so the final batch may be short or empty. For example, 300
            // rows of 10 columns make a second batch with no rows.
            for (int ii = 0; ii < ((selectedRows * columns)/batchLoadSize + 1); ii++) {
                for (int row = (batchLoadSize / columns) * ii + startingRowIndex; // gets the start row for the batch
                    row < (batchLoadSize / columns) * (ii + 1) + startingRowIndex
                            && (row + 1 - startingRowIndex) * columns <= totalNumberOfCells; // gets the end row for the batch
                    row++) {
                    for (int col = 0; col < columns; col++) {
                        if (dataDoc.getDataSrc().getCacheMgr().isCellCached(row, col) != true) {
                            dataDoc.getDataSrc().getCacheMgr().pageAhead(row, col, 1);
                        }
                    }
                }

                // Retrieving the fetched values
                for (int row = (batchLoadSize / columns) * ii + startingRowIndex; // get the start row for the batch
                        row < (batchLoadSize / columns) * (ii + 1) + startingRowIndex
                        && (row + 1 - startingRowIndex) * columns <= totalNumberOfCells; // get the end row for the batch
                        row++) {
                    for (int col = 0; col < columns; col++) {
                        boolean isAhead = true;
                        boolean isCellLoaded;
                        // Waits without sleeping until the cell is cached, issuing pageAhead once
                        // more if it is still missing.
                        do {
                            isCellLoaded = dataDoc.getDataSrc().getCacheMgr().isCellCached(row, col);
                            if (!isCellLoaded && isAhead) {
                                isAhead = false;
                                dataDoc.getDataSrc().getCacheMgr().pageAhead(row, col, 1);
                            }

                        } while (!isCellLoaded && col < dataDoc.columnCount());
                        // Results are stored at row - startingRowIndex, so result needs at least
                        // selectedRows rows of columnCount entries, which is how getCase allocates
                        // it.
                        OBS value = dataDoc.getDataSrc().getCacheMgr().getCellValue(row, col);
                        if (value != null && value.isString()) {
                            result[row - startingRowIndex][col] = SPSS_Format.rightTrim(value.getString());
                        } else if (value != null && !value.isImputed() && !value.isEmpty()) {
                            double num = value.getNum();
                            if (num == NULL_OBS) {
                                result[row - startingRowIndex][col] = null;
                            }
                            else {
                                result[row - startingRowIndex][col] = num;
                            }

                        } else {
                            result[row - startingRowIndex][col] = null;
                        }
                    }

                }
            }
        }
    return result;
}

    /**
     * Converts one JSON value for addCase and updateCell. Integer, Long and Double use the
     * matching OBS constructor, strings are right-trimmed first, and null becomes NULL_OBS.
     * Anything else, such as a Boolean or a nested list, yields a new empty OBS.
     */
    private OBS getCellValue(Object value) {
        OBS newObsVal = new OBS();
        if (value instanceof Integer) {
            newObsVal = new OBS((int)value);
        } else if (value instanceof String) {
            newObsVal = new OBS(SPSS_Format.rightTrim((String)value));
        } else if (value instanceof Long) {
            newObsVal = new OBS((long)value);
        } else if (value instanceof Double) {
            newObsVal = new OBS((double)value);
        } else if (value == null) {
            newObsVal = new OBS(NULL_OBS);
        }
        return newObsVal;
    }

    /**
     * Accepts an optional '-' followed by a VARIABLE_NAME match: "age" and "-income" pass, while
     * null, "", "-", "a b" and "1x" fail.
     */
    private boolean isSortKey(String col) {
        if (col == null) {
            return false;
        }
        String name = col.startsWith("-") ? col.substring(1) : col;
        return VARIABLE_NAME.matcher(name).matches();
    }

    /**
     * Builds and runs one SORT CASES command, ascending by default and descending for keys with a
     * leading '-': ["age", "-income"] produces "SORT CASES BY age (A) income (D).". Keys are
     * inserted verbatim, so every key must already have passed isSortKey, as getCases ensures.
     */
    private void sortCases(List<String> colIds) {
        StringBuilder syntax = new StringBuilder("SORT CASES BY");
        for (String col : colIds) {
            StringBuilder order = new StringBuilder(" ");
            if (col.startsWith("-")) {
                order.append(col.substring(1));
                order.append(" (D)");
            } else {
                order.append(col);
                order.append(" (A)");
            }
            syntax.append(order.toString());
        }
        syntax.append(".");
        SyntaxMgr.getSyntaxMgr().executeSynchronousSyntax(syntax.toString());
    }
}
