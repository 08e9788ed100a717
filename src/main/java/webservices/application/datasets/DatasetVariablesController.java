/*
 * Serves REST endpoints over the variables of a data document, which is looked up by the datasetId
 * path value through the shared DataMgr; every endpoint answers 404 when no document matches.
 * Reads turn ISpssVariable objects into VariableModel responses. Inserts, updates and
 * multi-deletes build ISpssVariable objects from request models and hand them to undoable edit
 * objects. Moves and single deletes change the data source directly and then send a matching
 * message through DataMgr. Column searches run either locally over the column data or through a
 * find message whose replies a registered monitor thread collects. Summary statistics come from
 * running generated command syntax synchronously, with its output routed to an OXML file that is
 * then parsed.
 */
package webservices.application.datasets;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.spss.java_client.core.common.ComponentState;
import com.spss.java_client.core.common.LocallyUniqueId;
import com.spss.java_client.core.common.prefs.ExecStartupPreferences;
import com.spss.java_client.core.documents.data.DataMgr;
import com.spss.java_client.core.documents.data.IDataDocument;
import com.spss.java_client.core.documents.data.VarNameValidator;
import com.spss.java_client.core.documents.data.dictionary.ColumnDataProvider;
import com.spss.java_client.core.documents.data.dictionary.DisplayAlignment;
import com.spss.java_client.core.documents.data.dictionary.FormatType;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ISpssVariable;
import com.spss.java_client.core.documents.data.dictionary.MeasurementLevel;
import com.spss.java_client.core.documents.data.dictionary.OBS;
import com.spss.java_client.core.documents.data.dictionary.Role;
import com.spss.java_client.core.documents.data.dictionary.SPSS_Format;
import com.spss.java_client.core.documents.data.dictionary.value_labels.SpssVLMapId;
import com.spss.java_client.core.documents.data.dictionary.value_labels.ValueLabelMap;
import com.spss.java_client.core.documents.syntax.SyntaxMgr;
import com.spss.java_client.core.server.messages.DataEditorMsg.FindValueMsg;
import com.spss.java_client.core.server.messages.DataEditorMsg.FindValuesMsg;
import com.spss.java_client.core.server.messages.DataEditorMsg.RowRange;
import com.spss.reactui.ReactUIFrameMgr;
import com.spss.reactui.data.ReactDataMgrObserver;
import com.spss.reactui.data.undo.ReactDeleteVariablesEdit;
import com.spss.reactui.data.undo.ReactModifyVariableEdit;
import com.spss.reactui.data.undo.ReactVariableInsertEdit;
import com.spss.shared.core_tools.format.CellValueFormatter;
import com.spss.shared.core_tools.format.ValueFormatter;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import webservices.annotations.PATCH;
import webservices.models.VariableInfoModel;
import webservices.models.VariableModel;

/**
 * Every path is rooted at a dataset id; sub-paths such as /{var_index}, /delete/, /varinfo,
 * /categories, /uniqueValues, /match and /matches pick a variable or an operation.
 */
@Path("/datasets/{datasetId}/variables")
@Api(value = "Variables", description = "Dataset variable controllers")
public class DatasetVariablesController {
    /**
     * Fetched once in the constructor; each endpoint resolves documents through it, and the move,
     * delete and find endpoints also send their messages through it.
     */
    private DataMgr m_dataMgr;
    /**
     * A prebuilt 400 response that several endpoints return as is; other endpoints build their own
     * 400 each time.
     */
    private final Response m_BadRequest;
    /**
     * Used only by findInColumn, to turn a numeric or date cell into the text its SPSS format
     * would display, so that the text can be compared with the search string.
     */
    private CellValueFormatter mFormatter = new CellValueFormatter();
    /**
     * Each value equals the position of the matching search type in the searchTypes array in
     * findInColumns, and findInColumn compares it directly with the raw matchOption integer; keep
     * both in the same order.
     */
    private enum FIND_TYPES {
        // Values of the matchOption query parameter.
        ENTIRE_CELL(0),

        /**
         * Substring, prefix and suffix tests on the cell text; none of these options ever matches
         * an empty cell.
         */
        CONTAINS(1),
        BEGINS_WITH(2),
        ENDS_WITH(3);


        private int value;
        FIND_TYPES(int value) {
            this.value = value;
        }
        public int getValue() { return this.value; }
    }

    /**
     * Static, so each temporary OXML file gets its own number (sumdesc_1.oxml, sumdesc_2.oxml, and
     * so on) across controller instances; incrementAndGet keeps concurrent statistics requests
     * from getting the same name.
     */
    static AtomicInteger omsFileCount = new AtomicInteger();

    /**
     * Caches the DataMgr singleton and builds the shared 400 response reused by the statistics,
     * categories, unique-value and search endpoints.
     */
    public DatasetVariablesController() {
        m_dataMgr = DataMgr.getDataMgr();
        m_BadRequest = Response.status(400).build();
    }

    /**
     * Returns one VariableModel per column in column order, together with the column count and the
     * document name; a dataset with no columns gives a count of 0 and an empty array.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Get variables", notes = "Get all variables")
    public Response getVariables(@PathParam("datasetId") int id) {

        ComponentState.trace1("getVariables called : " + id, 67108864);

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            String dataSetName = dataDoc.getDocName();
            int numVariables = dataDoc.columnCount();
            VariableModel[] variables = new VariableModel[numVariables];

            for (int i = 0; i < variables.length; i++) {
                ISpssVariable variable = dataDoc.getVariable(i);
                variables[i] = new VariableModel(variable);
            }

            return Response.ok(new GetVariablesResponseModel(numVariables,dataSetName, variables)).build();
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Applies one attribute set to every listed index, each index as its own modify edit; the path
     * flags wasDirty and undo are passed through to each edit unchanged.
     */
    @PATCH
    @Path("/{wasDirty}/{undo}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Update multiple variables", notes = "Update multiple variables")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Successful operation"),
            @ApiResponse(code = 400, message = "Bad Request"),
            @ApiResponse(code = 404, message = "No such dataSet")}
    )
    public Response updateVariables(@ApiParam("New Multiple Variables Model") MultipleVariablesModel newVariable,
                                         @PathParam("datasetId") int id,
                                         @PathParam("wasDirty") boolean wasDirty,
                                         @PathParam("undo") boolean undo)
                                                 throws CloneNotSupportedException
    {

        ComponentState.trace1(">> Update multiple variables", 67108864);
        ComponentState.trace1("target=/datasets/"+ id+"/variables", 67108864);

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            Vector<Integer> indexes = newVariable.getIndexes();
            VariableModel updatedAttributes = newVariable.getAttributes();
            // A freshly constructed model shared by every index; it is handed to
            // updateVariableAttributes as the prior state, so whatever it leaves unset is not
            // written onto the variable.
            VariableModel oldAttributes = new VariableModel();

            // A name in the shared attributes is refused because every listed variable would be
            // given that same name.
            if (updatedAttributes.getName() != null) {
                ComponentState.trace1("Cannot update multiple variables to the same name", 67108864);
                return Response.status(400).build();
            }
            // Indexes are handled in request order; an out-of-range index returns 400 at that
            // point, but indexes handled before it have already been modified.
            for (Integer index : indexes) {
                if (!updateVariableAttributes(dataDoc, index, updatedAttributes, oldAttributes, wasDirty, undo))
                    return Response.status(400).build();
            }

            return Response.noContent().build();
        } else {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }


    /**
     * Appends by inserting at position columnCount(), that is after the last column, with the undo
     * flag off; responds 201 with the new column count.
     */
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Append variable", notes = "Append a new variable")
    public Response appendVariable(@PathParam("datasetId") int id,
                     @ApiParam("Variable model") VariableModel newVariable) {


        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            insertVariable(dataDoc, newVariable, dataDoc.columnCount(), false);
            int numVariables = dataDoc.columnCount();

            VariableCountResponseModel responseModel = new VariableCountResponseModel(numVariables);
            return Response.status(201).entity(responseModel).build();
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Moves the given source columns to the target position in the data source, then sends the
     * same indexes and target in a move message so the data manager sees the same reordering.
     */
    @PUT
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Move variable", notes = "Move a variable")
    public Response moveVariable(@PathParam("datasetId") int id,
                                       @ApiParam("Move variable model") MoveVariableRequestModel moveRequest) {

        Vector<Integer> sourceIndexes = moveRequest.getSourceIndexes();
        int targetIndex = moveRequest.getTargetIndex();

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            ISpssDataSrc dataSrc = dataDoc.getDataSrc();
            dataSrc.moveVariables(sourceIndexes, targetIndex, false, false);
            m_dataMgr.sendMoveVarsMsg(dataDoc.getDatasetId(), sourceIndexes, targetIndex, false);
            return Response.noContent().build();

        } else {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Deletes one column and returns the remaining count; only the upper bound of varIndex is
     * tested here.
     */
    @DELETE
    @Path("/{var_index}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Delete variable", notes = "Delete a variable")
    public Response deleteVariable(@PathParam("datasetId") int id,
                                   @PathParam("var_index") int varIndex) {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            if (varIndex >= dataDoc.columnCount()) {
                return Response.status(400).build();
            }

            // The variable object is taken before deletion because afterwards varIndex refers to
            // whichever column moved into that slot, and the delete message must carry the removed
            // variable.
            ISpssVariable variable = dataDoc.getVariable(varIndex);
            ISpssDataSrc dataSrc = dataDoc.getDataSrc();
            // Passing the same index as both ends of the range removes only that single column.
            dataSrc.deleteVariables(varIndex, varIndex);
            int numVariables = dataDoc.columnCount();

            Vector<ISpssVariable> deleteVars = new Vector<ISpssVariable>();
            deleteVars.add(variable);
            m_dataMgr.sendDeleteVarsMsg(dataDoc.getDatasetId(),deleteVars, false);

            VariableCountResponseModel responseModel = new VariableCountResponseModel(numVariables);
            return Response.ok(responseModel).build();

        } else {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Every index is checked before anything is deleted, so one index at or above the column count
     * rejects the whole request with 400. For example, var_indices=1 and var_indices=3 on a
     * 3-column dataset deletes nothing.
     */
    @DELETE
    @Path("/delete/")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Delete variables", notes = "Delete variables")
    public Response deleteVariables(@PathParam("datasetId") int id,
                                   @QueryParam("var_indices") List<Integer> varIndices) {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            int numVariables = dataDoc.columnCount();
            int[] indices  = new int[varIndices.size()];
            for(int i = 0; i < indices.length; i++){
                if( varIndices.get(i)>= numVariables){
                    return Response.status(400).build();
                }
                else{
                    indices[i] = varIndices.get(i).intValue();
                }
            }
            // The deletion runs as a single undoable edit with wasDirty and undo both false; the
            // count is read again afterwards so the response reflects the removal.
            deleteMultipleVariables(dataDoc, null, indices, false, false);
            numVariables = dataDoc.columnCount();
            VariableCountResponseModel responseModel = new VariableCountResponseModel(numVariables);
            return Response.ok(responseModel).build();

        } else {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }



    /**
     * Returns the model for a single column; an index at or above the column count gives 400.
     */
    @GET
    @Path("/{var_index}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Get variable", notes = "Get a variable")
    public Response getVariable(@PathParam("datasetId") int id,
                                       @PathParam("var_index") int varIndex) {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            if (varIndex >= dataDoc.columnCount()) {
                return Response.status(400).build();
            }

            ISpssVariable variable = dataDoc.getVariable(varIndex);

            return Response.ok(new VariableModel(variable)).build();
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * The body carries both the new attribute values and the prior ones; both go to
     * updateVariableAttributes, which returns false only when varIndex is out of range.
     */
    @PATCH
    @Path("/{var_index}/{wasDirty}/{undo}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Update variable", notes = "Update a variable attribute")
    public Response updateVariable(@PathParam("datasetId") int id,
                                         @PathParam("var_index") int varIndex,
                                         @PathParam("wasDirty") boolean wasDirty,
                                         @PathParam("undo") boolean undo,
                                         @ApiParam("Update variable model") UpdateVariableModel variable)
                                                 throws CloneNotSupportedException
    {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            if (updateVariableAttributes(dataDoc, varIndex, variable.getNewVariable(), variable.getOldVariable(), wasDirty, undo)) {
                return Response.noContent().build();
            }
            else
            {
                return Response.status(400).build();
            }
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Inserts a single variable built from the body at varIndex, passes the undo path flag to the
     * edit, and responds 201 with the new column count.
     */
    @POST
    @Path("/{var_index}/{undo}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Insert variable", notes = "Insert a variable")
    public Response insertVariableAtIndex(@PathParam("datasetId") int id,
                                      @PathParam("var_index") int varIndex,
                                      @ApiParam("Variable model") VariableModel newVariable,
                                      @PathParam("undo") boolean undo) {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            insertVariable(dataDoc, newVariable, varIndex, undo);

            int numVariables = dataDoc.columnCount();
            VariableCountResponseModel responseModel = new VariableCountResponseModel(numVariables);
            return Response.status(201).entity(responseModel).build();
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * The numVariables path value must equal the size of the body list, otherwise the request gets
     * 400 before anything is inserted; all the variables then go in as one edit at varIndex.
     */
    @POST
    @Path("/{var_index}/{numVariables}/{undo}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Insert multiple variables", notes = "Insert multiple variables")
    public Response insertMultipleVariablesAtIndex(@PathParam("datasetId") int id,
                                          @PathParam("var_index") int varIndex,
                                          @PathParam("numVariables") int numVariables,
                                          @ApiParam("Variable Model array") ArrayList<VariableModel> newVariables,
                                          @PathParam("undo") boolean undo) {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {

            // Checked before insertion, so a mismatch leaves the dataset unchanged.
            if(numVariables != newVariables.size())
                return Response.status(400).build();

            insertMultipleVariables(dataDoc, newVariables, varIndex, undo);

            int totalVariables = dataDoc.columnCount();
            VariableCountResponseModel responseModel = new VariableCountResponseModel(totalVariables);
            return Response.status(201).entity(responseModel).build();
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Refused with 403 while the data source has a pending transformation or any split variables;
     * otherwise the index is range-checked at both ends and the statistics are computed by running
     * syntax.
     */
    @GET
    @Path("/varinfo/{var_index}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Get the summary statistics for the variable index",
            notes = "Gets the summary statistics for the given variable index")
    public Response getVariableInfoStats(@PathParam("datasetId") int id,
                                         @PathParam("var_index") int varIndex)
    {
        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);
        if (dataDoc != null) {

            ISpssDataSrc dataSrc = dataDoc.getDataSrc();
            boolean hasTransformation = dataSrc.hasPendingTransformation();
            boolean hasSplits = (dataSrc.getNSplitVars() != 0);
            if (hasTransformation || hasSplits || hasSplits) {

                ComponentState.trace1("VarInfo disabled when one is active: xform-"+hasTransformation+" splits-"+hasSplits, 67108864);
                return Response.status(403).build();
            }

            if (varIndex >= dataDoc.columnCount()  ||  varIndex < 0) {
                return m_BadRequest;
            }

            VariableInfoModel varInfoModel = getVariableInfoStatsModel(dataDoc, varIndex);
            return Response.ok(new GetVariableInfoStatsResponseModel(varInfoModel)).build();
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Lists the distinct non-empty values of one column in order of first appearance, and refuses
     * measurement levels whose value() is 0 or 3. A row window is used only when both startRow and
     * endRow are given; otherwise the whole column is read.
     */
    @GET
    @Path("/categories/{var_index}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Get the categories for a nominal or ordinal variable",
            notes = "Gets each category for a given nominal or ordinal variable")
    public Response getVariableCategories(@PathParam("datasetId") int id,
                                          @PathParam("var_index") int varIndex,
                                          @QueryParam("startRow") Long startRow,
                                          @QueryParam("endRow") Long endRow) {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            int numVariables = dataDoc.columnCount();
            ISpssVariable variable = dataDoc.getVariable(varIndex);
            MeasurementLevel measurementLevel = varIndex < numVariables ? variable.getMeasurementLevel() : null;
            if (varIndex >= numVariables || measurementLevel.value() == 0 || measurementLevel.value() == 3) {
                return m_BadRequest;
            }

            // String columns are compared as right-trimmed text and numeric columns by their
            // double value, so the response list holds either strings or numbers.
            boolean isCharVariable = variable.getFormat().getFormatType().isStringFormat();

            ColumnDataProvider columnDataProvider = new ColumnDataProvider(dataDoc.getDataSrc());
            OBS[] variableData;
            if (startRow != null && endRow != null){
                variableData = columnDataProvider.getColumnData(varIndex, startRow, endRow);
            }
            else {
                variableData = columnDataProvider.getColumn(varIndex);
            }

            // valueMap serves only as a set of values already seen, while categories keeps their
            // order. For example, the cells "a ", "b", "a", empty, "c" give ["a", "b", "c"],
            // because trailing blanks are trimmed before the test.
            HashMap valueMap = new HashMap();
            ArrayList categories = new ArrayList();

            for (int valueIndex = 0; valueIndex < variableData.length;valueIndex++) {
                OBS dataObs = variableData[valueIndex];

                if (isCharVariable) {
                    if (!dataObs.isEmpty() && !valueMap.containsKey(SPSS_Format.rightTrim(dataObs.getString()))) {
                        valueMap.put(SPSS_Format.rightTrim(dataObs.getString()), 1);
                        categories.add(SPSS_Format.rightTrim(dataObs.getString()));
                    }
                }
                else if (!dataObs.isEmpty() && !valueMap.containsKey(dataObs.getNum())){
                    valueMap.put(dataObs.getNum(), 1);
                    categories.add(dataObs.getNum());
                }
            }

            return Response.ok().entity(categories).build();

        } else {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }

    }

   /**
    * Same distinct-value scan as getVariableCategories, but only a measurement level whose value()
    * is 0 is refused, so scale variables are accepted too.
    */
   @GET
   @Path("/uniqueValues/{var_index}")
   @Produces({MediaType.APPLICATION_JSON})
   @ApiOperation(value = "Get the unique Values for a nominal, scale or ordinal variable",
       notes = "Gets unique values of variable")
   public Response getVariableUniqueValues(@PathParam("datasetId") int id,
                                       @PathParam("var_index") int varIndex,
                                       @QueryParam("startRow") Long startRow,
                                       @QueryParam("endRow") Long endRow) {
       LocallyUniqueId lui = new LocallyUniqueId(id);
       IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);
       if (dataDoc != null) {
           int numVariables = dataDoc.columnCount();
           ISpssVariable variable = dataDoc.getVariable(varIndex);
           MeasurementLevel measurementLevel = varIndex < numVariables ? variable.getMeasurementLevel() : null;
           if (varIndex >= numVariables || measurementLevel.value() == 0) {
               return m_BadRequest;
           }

           boolean isCharVariable = variable.getFormat().getFormatType().isStringFormat();

           ColumnDataProvider columnDataProvider = new ColumnDataProvider(dataDoc.getDataSrc());
           OBS[] variableData;
           if (startRow != null && endRow != null){
               variableData = columnDataProvider.getColumnData(varIndex, startRow, endRow);
           }
           else {
               variableData = columnDataProvider.getColumn(varIndex);
           }

           // The map records values already seen and the list keeps first-seen order; empty cells
           // are skipped, and trailing blanks in string cells are trimmed before comparing.
           HashMap valueMap = new HashMap();
           ArrayList categories = new ArrayList();

           for (int valueIndex = 0; valueIndex < variableData.length;valueIndex++) {
               OBS dataObs = variableData[valueIndex];

               if (isCharVariable) {
                   if (!dataObs.isEmpty() && !valueMap.containsKey(SPSS_Format.rightTrim(dataObs.getString()))) {
                       valueMap.put(SPSS_Format.rightTrim(dataObs.getString()), 1);
                       categories.add(SPSS_Format.rightTrim(dataObs.getString()));
                   }
               }
               else if (!dataObs.isEmpty() && !valueMap.containsKey(dataObs.getNum())){
                   valueMap.put(dataObs.getNum(), 1);
                   categories.add(dataObs.getNum());
               }
           }

           return Response.ok().entity(categories).build();

       } else {
           ComponentState.trace1("No such dataset: " + id, 67108864);
           return Response.status(404).build();
       }

   }

    /**
     * Returns the zero-based row indices in the whole column whose displayed text satisfies
     * matchOption; a matchOption outside 0 to 3 matches nothing and gives an empty list.
     */
    @GET
    @Path("/match/{var_index}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Get the indices of cases in a specified column that contain a particular list of chars",
                  notes = "Gets each category for a given nominal or ordinal variable")
    public Response findInColumn(@PathParam("datasetId") int id,
                                          @PathParam("var_index") int varIndex,
                                          @QueryParam("matchString") String matchString,
                                          @QueryParam("caseSensitive") boolean caseSensitive,
                                          @QueryParam("matchOption") int matchOption) {

        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);

        if (dataDoc != null) {
            // The cache is cleared first so that the column read below comes from the data source
            // rather than from earlier cached rows.
            dataDoc.getDataSrc().getCacheMgr().clearCache();
            int numVariables = dataDoc.columnCount();
            ISpssVariable variable = dataDoc.getVariable(varIndex);
            if (varIndex >= numVariables) {
                return m_BadRequest;
            }

            SPSS_Format format = variable.getFormat();
            boolean isCharVariable = format.getFormatType().isStringFormat();
            boolean isDateTimeFormat = format.getFormatType().isDateOrTimeFormat();
            boolean isExponential = format.getFormatType() == FormatType.E;
            Format formatter = mFormatter.buildFormatter(format);
            int decimals = format.getDecimals();

            ColumnDataProvider cdp = new ColumnDataProvider(dataDoc.getDataSrc());
            OBS[] variableData = cdp.getColumn(varIndex);

            ArrayList matches = new ArrayList();

            for (int valueIndex = 0; valueIndex < variableData.length;valueIndex++) {
                OBS dataObs = variableData[valueIndex];
                // numCellString stays empty unless the entire-cell branch for plain numeric
                // columns fills it in.
                String numCellString="";
                String ms = matchString;
                String cellString;
                // The text compared is the right-trimmed string for string columns, the formatted
                // date for date/time formats (after converting the stored double to epoch
                // milliseconds), or else the number formatted through the variable's format.
                if (isCharVariable)
                    cellString = SPSS_Format.rightTrim(dataObs.getString());
                else if (!isDateTimeFormat)
                    cellString = formatter.format(dataObs.getNum());
                else
                    cellString = formatter.format(new Date(ValueFormatter.convertDateDoubleToLong(dataObs.getNum())));
                // Case-insensitive search lower-cases both the cell text and a copy of the search
                // string, leaving matchString itself unchanged for the next row.
                if (!caseSensitive) {
                    cellString=cellString.toLowerCase();
                    ms = matchString.toLowerCase();
                }
                // For entire-cell matching on plain numbers, a second form is built from the raw
                // value: Double.toString for E formats, otherwise the value rounded to the
                // format's decimals and zero-padded. For example, 3.5 with 2 decimals gives
                // "3.50", and 3.456 gives "3.46".
                if (matchOption == FIND_TYPES.ENTIRE_CELL.getValue() && !isDateTimeFormat && !isCharVariable) {
                    if (isExponential) numCellString = Double.toString(dataObs.getNum());
                    else numCellString = addZeros(Double.toString(round(dataObs.getNum(),decimals)),decimals);
                }

                if (matchOption == FIND_TYPES.ENTIRE_CELL.getValue()) {
                    // A cell matches when either its formatted text or the rebuilt numeric text
                    // equals the search string exactly.
                    if ((!dataObs.isEmpty() && cellString.equals(ms)) || (numCellString.equals(ms))){
                        matches.add(valueIndex);
                    }
                }
                else if (matchOption == FIND_TYPES.CONTAINS.getValue()) {
                    if (!dataObs.isEmpty() && cellString.contains(ms)) {
                        matches.add(valueIndex);
                    }
                }

                else if (matchOption == FIND_TYPES.BEGINS_WITH.getValue()) {
                    if (!dataObs.isEmpty() && cellString.startsWith(ms)) {
                        matches.add(valueIndex);
                    }
                }

                else if (matchOption == FIND_TYPES.ENDS_WITH.getValue()) {
                    if (!dataObs.isEmpty() && cellString.endsWith(ms)) {
                        matches.add(valueIndex);
                    }
                }
            }

            return Response.ok().entity(matches).build();

        } else {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }

    }

    /**
     * One entry in the multi-column search response: the column's current index and its matching
     * row numbers. Jackson serializes it through its getters.
     */
    public class ColumnMatches
    {
        /**
         * The row list starts empty, and findInColumns replaces it with the list returned for the
         * column.
         */
        public ColumnMatches(int c) {super(); mVarIndex = c; mRows.clear();}
        private int mVarIndex;
        public int getVarIndex() { return mVarIndex;}
        private ArrayList<Long> mRows = new ArrayList<>();
        public ArrayList<Long> getRows() { return mRows; }
        public void setRows(ArrayList<Long>l) { mRows=l; }
        public boolean addRow(Long l) { return mRows.add(l);}
    }
    /**
     * Response body for findInColumns; totalMatches is the sum of the row-list sizes over all the
     * columnMatches entries.
     */
    public class Matches {
        public Matches() { super(); }
        public int totalMatches = 0;
        public ArrayList<ColumnMatches> columnMatches = new ArrayList<ColumnMatches>();
    }


    /**
     * Searches several columns through a find message to the data manager rather than reading the
     * data here. matchOption must be 0 to 3 because it indexes searchTypes directly; the search
     * covers startRow to endRow and, when searchLabels is set, value labels as well.
     */
    @GET
    @Path("/matches")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Get the indices of cases in the specified columns that contain a particular list of chars")
    public Response findInColumns(@PathParam("datasetId") int id,
                                 @QueryParam("var_indices") List<Integer> varIndices,
                                 @QueryParam("startRow") long startRowIndex,
                                 @QueryParam("endRow") long endRowIndex,
                                 @QueryParam("searchLabels") boolean searchLabels,
                                 @QueryParam("matchString") String matchString,
                                 @QueryParam("caseSensitive") boolean caseSensitive,
                                 @QueryParam("matchOption") int matchOption)
    {

        // Order matches the FIND_TYPES values: 0 exact, 1 contains, 2 startsWith, 3 endsWith.
        FindValueMsg.SearchType searchTypes[] = {FindValueMsg.SearchType.exact,
            FindValueMsg.SearchType.contains,
            FindValueMsg.SearchType.startsWith,
            FindValueMsg.SearchType.endsWith,
        };
        LocallyUniqueId lui = new LocallyUniqueId(id);
        IDataDocument dataDoc = this.m_dataMgr.findDataDocument(lui);
        // A negative start row is clamped to 0 before the range checks.
        if (startRowIndex < 0) startRowIndex = 0;

        if (dataDoc != null) {
            Vector<FindValuesMsg.ColumnFind> cvect = new Vector<>();

            // Columns are gathered only when at least one index is given and endRow is greater
            // than startRow; out-of-range indices are skipped silently. For example, indices 0 and
            // 9 on 5 columns search column 0 only.
            if (varIndices.size() > 0 && endRowIndex > startRowIndex)
            {
                int numVariables = dataDoc.columnCount();
                for (int i = 0; i < varIndices.size(); i++) {
                    if (varIndices.get(i) < numVariables && varIndices.get(i) >= 0) {
                        ISpssVariable variable = dataDoc.getVariable(varIndices.get(i));
                        // Columns are identified by variable id rather than by position; the
                        // replies are mapped back to positions by findVarIndex when the response
                        // is built.
                        cvect.add(new FindValuesMsg.ColumnFind(variable.getId()));
                    }
                }
            }
            if (cvect.size() > 0 && endRowIndex >= startRowIndex) {
                RowRange rowrange = new RowRange(startRowIndex,endRowIndex);
                final int fetchrows = 0;
                ReactDataMgrObserver observer = ReactDataMgrObserver.getReactDataMgrObserver();
                // The monitor is registered before the message is sent and unregistered in the
                // finally block, so it is removed even when sending or waiting throws.
                ReactDataMgrObserver.FindValuesMonitorThread thr = observer.RegisterFindValuesMonitorThread();
                ComponentState.trace1("m_dataMgr.sendFindValuesMsg", 67108864);
                Vector<FindValuesMsg.ColumnFind> fv;
                try {
                    m_dataMgr.sendFindValuesMsg(lui,cvect, matchString,
                        rowrange,
                        fetchrows,
                        caseSensitive, searchLabels,
                        searchTypes[matchOption],
                        FindValueMsg.ActionE.findAll,
                        1000
                    );
                    // run() is called directly, so the monitor's body executes synchronously on
                    // this request thread before join; any exception from join is ignored.
                    thr.run();
                    try {//now wait for data manager to get all responses
                        thr.join();
                        ComponentState.trace1("m_dataMgr.sendFindValuesMsg done waiting", 67108864);
                    } catch (Exception ex) {
                    }
                    // fv is set only when the try block completes; if sending throws, the
                    // exception propagates after unregistering and no response is built.
                    fv = thr.getColumnFinds();
                } finally {
                    observer.UnregisterFindValuesMonitorThread();
                }
                Matches rsp = new Matches();
                rsp.totalMatches = 0;
                for (int i = 0; i < fv.size(); i++) {
                    FindValuesMsg.ColumnFind cf = fv.get(i);
                    // Positions are looked up at response time, so they reflect the current column
                    // order for each returned variable id.
                    int ri = dataDoc.getDataSrc().findVarIndex(cf.getColumn());
                    ColumnMatches cm = new ColumnMatches(ri);
                    cm.setRows(cf.getRows());
                    rsp.totalMatches += cm.mRows.size();
                    rsp.columnMatches.add(cm);
                    ComponentState.trace1("m_dataMgr.sendFindValuesMsg col="+ri+" count="+cm.mRows.size(), 67108864);
                }
                return Response.ok().entity(rsp).build();
            }
            else {
                ComponentState.trace1("Bad request: Var Indices bad or row range bad", 67108864);
                return m_BadRequest;
            }
        }
        else
        {
            ComponentState.trace1("No such dataset: " + id, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Formats the current local time to the second for trace messages; a new SimpleDateFormat is
     * made on every call.
     */
    private String getTimeStamp(){
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        long millis = Calendar.getInstance().getTimeInMillis();
        return new SimpleDateFormat(DATE_FORMAT_NOW).format(new Date(millis));
    }

    /**
     * Computes one variable's statistics in up to two syntax runs. The first runs FREQUENCIES with
     * statistics into an OXML file and parses it. For a scale variable whose first result has no
     * frequencies, a second run recodes the values into bins, tabulates the bins and parses that
     * instead. Settings saved at the start are restored at the end, and the temporary files are
     * deleted unless the debug environment variable is set.
     */
    private VariableInfoModel getVariableInfoStatsModel(IDataDocument dataDoc, int varIndex){

        ISpssVariable variable = dataDoc.getVariable(varIndex);
        String datasetName = dataDoc.getDocName();

        String variableName = variable.getName();
        MeasurementLevel measurementLevel = variable.getMeasurementLevel();
        File oxmlFile;

        // check for env var to write out parse results to file
        // if it is set its value becomes the path and filename of the json output file
        String jsonOutFilepath = System.getenv("DBG_VARINFO_JSON_OUTFILE");

        // With the debug variable unset or empty, a numbered file in the temporary directory is
        // used; otherwise the OXML is written next to the debug JSON path with ".oxml" added.
        if (jsonOutFilepath == null || jsonOutFilepath.length()<=0)
        {
            oxmlFile = new File(ExecStartupPreferences.getTempDirectory(),
                "sumdesc_" + omsFileCount.incrementAndGet() + ".oxml");
        }
        else
            oxmlFile = new File(jsonOutFilepath+ ".oxml" );

        // PRESERVE saves settings for the RESTORE run near the end. OMS captures all output into
        // the OXML file without the viewer, and OMSEND closes that tagged destination so the file
        // is complete before parsing. Dataset and variable names are inserted into the syntax as
        // given.
        String syntaxString = "_PRESERVE." + '\n';
        syntaxString += "_SET PRINTBACK=OFF." + '\n';
        syntaxString += "OMS /SELECT ALL /DESTINATION FORMAT=OXML IMAGES=NO OUTFILE='" + oxmlFile.getAbsolutePath() + "' VIEWER=NO /TAG='_7320c25'." + '\n';
        syntaxString += "DATASET ACTIVATE " + datasetName + "." + '\n';
        syntaxString += "FREQUENCIES VARIABLES=" + variableName + '\n';
        // Scale variables suppress the frequency table and other levels cap it at 1000 categories;
        // in both cases NTILES=4 requests quartiles alongside the listed statistics.
        if(measurementLevel == MeasurementLevel.scale)
            syntaxString += " /FORMAT=NOTABLE"+'\n';
        else
            syntaxString += " /FORMAT=LIMIT(1000)"+'\n';
        syntaxString += " /NTILES=4"+'\n';
        syntaxString += " /STATISTICS=STDDEV VARIANCE RANGE MINIMUM MAXIMUM MEAN MEDIAN MODE SKEWNESS SESKEW KURTOSIS SEKURT";
        syntaxString += " /ORDER=ANALYSIS." + '\n' + " OMSEND TAG = ['_7320c25'].";

        ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " syntax to execute: " + syntaxString, 67108864);
        ReactUIFrameMgr frameMgr = ReactUIFrameMgr.getReactUIFrameMgr();

        // Status notifications are switched off only around each synchronous run; the run may take
        // up to 60000 ms, and its boolean result is only traced, since parsing is attempted either
        // way.
        frameMgr.disableStatusNotifications();
        final int timeOut = 60000;
        boolean result = SyntaxMgr.getSyntaxMgr().executeSynchronousSyntax(syntaxString, timeOut);
        frameMgr.enableStatusNotifications();
        ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " syntax done executing...result=" + result, 67108864);

        ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " begin parsing oxml1...", 67108864);
        VariableInfoModel viModel1 = VariableInfoModel.parseOneVarOxml(variable, dataDoc, oxmlFile);
        ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " parsing oxml1 complete...", 67108864);

        VariableInfoModel returnModel = viModel1;

        // Do another query to retrieve frequencies  if measurement level is scale
        if ( measurementLevel == MeasurementLevel.scale && viModel1.getFrequencies() == null) {

            Double min = viModel1.getSummaryStats().getMinimum();
            Double max = viModel1.getSummaryStats().getMaximum();
            Long validCount = viModel1.getSummaryStats().getnStats().getValid();

            // Add the syntax for recoding the variable to 100 bins and calculating the count in each bin
            if (min != null && max != null && validCount !=null && validCount > 0) {
                File oxmlFile2;
                if (jsonOutFilepath == null || jsonOutFilepath.length()<=0)
                {
                    oxmlFile2 = new File(ExecStartupPreferences.getTempDirectory(),
                        "sumdesc_" + omsFileCount.incrementAndGet() + ".oxml");
                }
                else
                    oxmlFile2 = new File(jsonOutFilepath+ "2.oxml");

                // Build the command string
                SPSS_Format format = variable.getFormat();
                String newVarName = "varbin";
                // The temporary bin variable gets a name derived from "varbin" that does not clash
                // with existing variable names; TEMPORARY limits the recode to the following
                // procedure.
                String newVarName2 = VarNameValidator.generateUniqueSpssName(newVarName, VarNameValidator.getVariableNames(dataDoc.getDataSrc()), false);
                syntaxString = "OMS /SELECT ALL /DESTINATION FORMAT=OXML IMAGES=NO OUTFILE='" + oxmlFile2.getAbsolutePath() + "' VIEWER=NO /TAG='_7320c25'." + '\n';
                syntaxString += "TEMPORARY.\n";
                syntaxString += "RECODE " + variable.getName() + " (MISSING=COPY)";
                // With numBins 99 there are 100 steps of (max-min)/100. For example, with min 0
                // and max 100 the specs read LO THRU 0.5=0, LO THRU 1.5=1, and so on up to LO THRU
                // 99.5=99, followed by LO THRU HI=100. The first matching spec applies, so 1.2
                // becomes 1.
                int numBins = 99;
                double binSize = (max-min)/(numBins+1);
                double lowerBoundStartValue = min+binSize/2.0;
                double lowerBound = min;
                for (int binNbr = 0; binNbr <= numBins; binNbr++) {
                    syntaxString += "  (LO THRU "+(lowerBoundStartValue+binSize*binNbr)+"="+(lowerBound+binSize*binNbr)+")";

                    // A newline after every even-numbered spec keeps the generated RECODE lines
                    // short.
                    if(binNbr % 2 == 0)
                        syntaxString += '\n';
                }
                // The catch-all spec gives values above the last threshold the code max; missing
                // values are copied by the leading spec and anything left over becomes
                // system-missing.
                syntaxString += "  (LO THRU HI="+(lowerBound+binSize*(numBins+1))+") (ELSE=SYSMIS) INTO " + newVarName2 + " .\n";
                // The bin variable takes the source's format so bin codes display like the
                // original values, and ORDINAL level lets FREQUENCIES tabulate them.
                syntaxString += "FORMATS " + newVarName2 + " (" + format.toString() + ")." + '\n';
                syntaxString += "VARIABLE LEVEL " + newVarName2 + " (ORDINAL)." + '\n';
                syntaxString += "FREQUENCIES VARIABLES=" + newVarName2 +" /ORDER=ANALYSIS." + '\n';
                syntaxString += "OMSEND TAG = ['_7320c25'].";

                ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " syntax2 to execute: " + syntaxString, 67108864);

                frameMgr.disableStatusNotifications();
                result = SyntaxMgr.getSyntaxMgr().executeSynchronousSyntax(syntaxString, timeOut);
                frameMgr.enableStatusNotifications();
                ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " syntax2 done executing... result=" + result, 67108864);

                ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " begin parsing oxml2...", 67108864);
                // The bin frequencies replace the first model as the result; if parsing gives
                // null, the first model is restored further down.
                VariableInfoModel viModel2 = VariableInfoModel.parseOneVarFrequenciesOxml(newVarName2, oxmlFile2);
                ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " parsing oxml2 complete...", 67108864);
                returnModel = viModel2;
                if (jsonOutFilepath == null) {
                    oxmlFile2.delete();
                }
            }
        }
        // RESTORE returns the settings saved by PRESERVE; it runs whether or not the second pass
        // happened.
        frameMgr.disableStatusNotifications();
        SyntaxMgr.getSyntaxMgr().executeSynchronousSyntax("RESTORE.");
        frameMgr.enableStatusNotifications();
        if (jsonOutFilepath == null) {
            oxmlFile.delete();
        }

        if (returnModel == null){
            returnModel = viModel1;
        }

        // if the env var is set, write the resulting model out as json and as text
        if (jsonOutFilepath != null && jsonOutFilepath.length()>0) {
            ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " begin writing json to file", 67108864);
            try {
                File jsonoutfile = new File(jsonOutFilepath);
                File debugJsonOutfile = new File(jsonOutFilepath + ".txt");
                FileWriter fw = new FileWriter(jsonoutfile);
                FileWriter debugFw = new FileWriter(debugJsonOutfile);
                StringWriter sw = new StringWriter();

                ObjectMapper mapper = new ObjectMapper();
                String json;
                try {
                    json = mapper.writeValueAsString(returnModel);
                }
                catch (IOException ioe) {
                    json = "fail";
                }
                fw.write(json+'\n');
                // debug the var info model as text
                returnModel.OutputText(sw);
                debugFw.write(sw.toString());
                ComponentState.trace1("getVariablesInfoStats var info model json written to " +jsonOutFilepath, 67108864);
                // end of debug print out
                fw.flush();
                fw.close();
                debugFw.flush();
                debugFw.close();
            }
            catch (IOException ioe) {
                ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " IOException e\n" + ioe.toString(), 67108864);
                ioe.printStackTrace();
            }
            catch (Exception e) {
                ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " Exception e\n" + e.toString(), 67108864);
                e.printStackTrace();
            }
            ComponentState.trace1("getVariableInfoStats " + getTimeStamp() + " done writing json to file", 67108864);
        }
        return returnModel;
    }

    /**
     * Builds one variable from the model and wraps it in an insert edit at index; nothing is
     * called after constructing the edit, so the insertion takes effect through its constructor.
     */
    private void insertVariable(IDataDocument dataDoc, VariableModel newVariable, int index, boolean undo) {
        ISpssDataSrc dataSrc = dataDoc.getDataSrc();
        Vector<ISpssVariable> vReactVariables = new Vector<ISpssVariable>();

        ISpssVariable var;
        var = buildVariableFromModel(dataDoc, newVariable);
        vReactVariables.add(var);

        new ReactVariableInsertEdit(dataSrc, dataDoc, index, vReactVariables, undo);

    }

    /**
     * Every variable is built before the single edit is created, so they are inserted together
     * starting at index, in list order.
     */
    private void insertMultipleVariables(IDataDocument dataDoc, ArrayList<VariableModel> newVariables, int index, boolean undo) {
        ISpssDataSrc dataSrc = dataDoc.getDataSrc();
        Vector<ISpssVariable> vReactVariables = new Vector<ISpssVariable>();

        VariableModel vm;
        for(Iterator<VariableModel> iter=newVariables.iterator(); iter.hasNext();){
            vm = iter.next();
            ISpssVariable var = buildVariableFromModel(dataDoc, vm);
            vReactVariables.add(var);
        }
        new ReactVariableInsertEdit(dataSrc, dataDoc, index, vReactVariables, undo);

    }

    /**
     * The cache is cleared after the delete edit so that later column reads, such as in
     * findInColumn, do not return rows of removed columns.
     */
    private void deleteMultipleVariables(IDataDocument dataDoc,ArrayList<VariableModel> deleteVariables, int[] indices, boolean wasDirty, boolean undo){
        ISpssDataSrc dataSrc = dataDoc.getDataSrc();

        new ReactDeleteVariablesEdit(dataSrc, indices, wasDirty, undo);
        dataSrc.getCacheMgr().clearCache();
    }

    /**
     * Role and measurement-level strings are matched case-insensitively, with unrecognized values
     * falling back to input and unknown. Alignment codes 0, 1 and 2 give left, right and center,
     * and anything else gives left. The format type string must name a FormatType constant,
     * otherwise valueOf throws.
     */
    private ISpssVariable buildVariableFromModel(IDataDocument dataDoc, VariableModel newVariable){

        String name = newVariable.getName();
        Short type = newVariable.getType();
        short columnWidth = newVariable.getColumnWidth();
        String label = newVariable.getLabel();
        Role role;
        switch(newVariable.getRole().toLowerCase()){
            case "input": role = Role.input; break;
            case "partition": role = Role.partition; break;
            case "split": role = Role.split; break;
            case "target": role = Role.target; break;
            case "both": role = Role.both; break;
            case "none": role = Role.none; break;
            default: role = Role.input; break;
        }
        MeasurementLevel measurementLevel;
        switch(newVariable.getMeasurementLevel().toLowerCase()){
            case "nominal": measurementLevel = MeasurementLevel.nominal; break;
            case "ordinal": measurementLevel = MeasurementLevel.ordinal; break;
            case "scale": measurementLevel = MeasurementLevel.scale; break;
            case "unknown": measurementLevel = MeasurementLevel.unknown; break;
            default: measurementLevel = MeasurementLevel.unknown; break;
        }
        DisplayAlignment alignment;
        switch(newVariable.getAlignment()){
            case 0: alignment = DisplayAlignment.left; break;
            case 1: alignment = DisplayAlignment.right;break;
            case 2: alignment = DisplayAlignment.center;break;
            default: alignment = DisplayAlignment.left; break;
        }
        SPSS_Format format = new SPSS_Format(FormatType.valueOf(newVariable.getFormat().getType()),
                newVariable.getFormat().getWidth(),
                newVariable.getFormat().getDecimal());
        // Value labels are converted with the new format, so numeric keys get rounded to its
        // decimal places.
        ValueLabelMap valueLabels = getValueLabelMap(newVariable.getValueLabels(), format);
        Object[] missingValues = newVariable.getMissingValues();


        ISpssDataSrc dataSrc = dataDoc.getDataSrc();
        ISpssVariable var;
        // Missing values are applied right after makeVariable because setMissingValues reads the
        // variable's type, which at this point comes from the requested type.
        var = dataSrc.makeVariable(type, null);
        setMissingValues(missingValues, var);

        var.setName(name);
        var.setMeasurementLevel(measurementLevel);
        var.setLabel(label);
        var.setRole(role);
        var.setDisplayWidth(columnWidth);
        var.setFormat(format);
        var.setDisplayAlignment(alignment);
        var.setValueLabels(valueLabels);
        return  var;
    }

    /**
     * Returns false without changing anything when index is out of range. Otherwise the old model
     * is applied to the live variable first and the new model second, so the live variable ends up
     * holding the new attributes, and the edit receives a clone of each state.
     */
    private boolean updateVariableAttributes(IDataDocument dataDoc, int index, VariableModel updatedVariable, VariableModel oldVariable, boolean wasDirty, boolean undo)
    throws CloneNotSupportedException {

        boolean result = true;

        if (index >= dataDoc.columnCount() || index < 0){
            result = false;
        } else{
            ISpssVariable oldVar = getSpssVariable(dataDoc, index, oldVariable);
            ISpssVariable newVar = getSpssVariable(dataDoc, index, updatedVariable);

            Vector<ISpssVariable> updateVars = new Vector<ISpssVariable>();
            updateVars.addElement(newVar);

            Vector<ISpssVariable> oldVars = new Vector<ISpssVariable>();
            oldVars.addElement(oldVar);

            new ReactModifyVariableEdit(dataDoc.getDataSrc(), index, updateVars, oldVars, wasDirty, undo);
        }
        return result;
    }

    /**
     * Applies each non-null field of the model onto the live variable at index, leaving null
     * fields as they are, and returns a clone so that the snapshot is not changed by later
     * updates. Role and level strings must name constants once lower-cased, otherwise valueOf
     * throws.
     */
    private ISpssVariable getSpssVariable(IDataDocument dataDoc, int index, VariableModel updatedVariable)
            throws CloneNotSupportedException {
        String name = updatedVariable.getName();
        String label = updatedVariable.getLabel();
        Short type = updatedVariable.getType();
        String role = updatedVariable.getRole();
        String measurementLevel = updatedVariable.getMeasurementLevel();
        Short columnWidth = updatedVariable.getColumnWidth();
        Integer alignment = updatedVariable.getAlignment();
        VariableFormatModel format = updatedVariable.getFormat();
        Object[] missingValues = updatedVariable.getMissingValues();
        TreeMap<OBS, String> valueLabels = updatedVariable.getValueLabels();

        ISpssVariable var = dataDoc.getVariable(index);



        if (name != null)
            var.setName(name);
        if (label != null)
            var.setLabel(label);
        if (type != null)
            var.setType(type);
        if (role != null)
            var.setRole(Role.valueOf(role.toLowerCase()));
        if (measurementLevel != null)
            var.setMeasurementLevel(MeasurementLevel.valueOf(measurementLevel.toLowerCase()));
        if(columnWidth != null)
            var.setDisplayWidth(columnWidth);
        if(alignment != null)
            var.setDisplayAlignment(DisplayAlignment.fromShort((short)alignment.intValue()));
        // A format change also sets the type: a string format makes the type equal to its width
        // (A8 gives 8), and any other format forces numeric type 0. The format is then set as both
        // print and write format.
        if (format != null) {
            SPSS_Format new_fmt = new SPSS_Format(FormatType.valueOf(format.getType()), format.getWidth(), format.getDecimal());
            short varType = var.getType();
            if (new_fmt.getFormatType().isStringFormat())
                var.setType((short) new_fmt.getWidth());
            else {
                // type 0 is numeric
                if (varType != 0)
                    var.setType((short) 0);
            }
            var.setFormat(new_fmt);
            var.setWriteFormat(new_fmt);
        }
        // Missing values are applied after any type change above, so they are read as numbers or
        // text according to the updated type.
        if (missingValues != null) {
            setMissingValues(missingValues, var);
        }
        // Value labels use the format from this request when there is one, otherwise the
        // variable's current format, so keys are rounded to the decimals that will actually apply.
        if (valueLabels != null) {
            SPSS_Format varFormat;
            if (format != null)
                varFormat = new SPSS_Format(FormatType.valueOf(format.getType()), format.getWidth(), format.getDecimal());
            else
                varFormat = var.getFormat();
            var.setValueLabels(getValueLabelMap(valueLabels, varFormat));
        }

        return var.clone();
    }

    /**
     * The array holds the rule code as an Integer at slot 0 and up to three values at slots 1 to
     * 3. For a numeric variable each value may be Integer, Long or Double, as JSON binding
     * produces, and is widened to double, with null slots becoming empty OBS values; other types
     * store each slot as its text form.
     */
    private void setMissingValues(Object[] missingValues, ISpssVariable var)
    {
        short varType =  var.getType();
        // The rule is decoded from slot 0 before the type test, so slot 0 must hold an Integer for
        // string variables as well.
        ISpssVariable.Rule ruleValue = ISpssVariable.Rule.fromShort(((Integer)missingValues[0]).shortValue());

        // type 0 is numeric
        if (varType == 0){
            Double missingValue1 = null;
            Double missingValue2 = null;
            Double missingValue3 = null;

            if (missingValues[1] != null){
                if (missingValues[1] instanceof Integer)
                    missingValue1 = ((Integer) missingValues[1]).doubleValue();
                else if (missingValues[1] instanceof Long)
                    missingValue1 = ((Long) missingValues[1]).doubleValue();
                else
                    missingValue1 = (Double) missingValues[1];
            }

            if (missingValues[2] != null){
                if (missingValues[2] instanceof Integer)
                    missingValue2 = ((Integer) missingValues[2]).doubleValue();
                else if (missingValues[2] instanceof Long)
                    missingValue2 = ((Long) missingValues[2]).doubleValue();
                else
                    missingValue2 = (Double) missingValues[2];
            }

            if (missingValues[3] != null){
                if (missingValues[3] instanceof Integer)
                    missingValue3 = ((Integer) missingValues[3]).doubleValue();
                else if (missingValues[3] instanceof Long)
                    missingValue3 = ((Long) missingValues[3]).doubleValue();
                else
                    missingValue3 = (Double) missingValues[3];
            }

            var.setMissingValues(
                    ruleValue,
                    (missingValue1 != null)?new OBS(missingValue1.doubleValue()):new OBS(),
                    (missingValue2 != null)?new OBS(missingValue2.doubleValue()):new OBS(),
                    (missingValue3 != null)?new OBS(missingValue3.doubleValue()):new OBS());
        }
        else{
            String missingValue1 = String.valueOf(missingValues[1]);
            String missingValue2 = String.valueOf(missingValues[2]);
            String missingValue3 = String.valueOf(missingValues[3]);

            var.setMissingValues(
                    ruleValue,
                    new OBS(missingValue1),
                    new OBS(missingValue2),
                    new OBS(missingValue3));
        }
    }

    /**
     * For numeric formats each key is converted from its text form by the format and rounded to
     * its decimals; keys that become equal collapse into one entry, with the later label
     * overwriting. For example, "1.004" and "1.0" with 2 decimals both become 1.0. An empty result
     * gives a map made without an id, and string formats keep their keys as given.
     */
    private ValueLabelMap getValueLabelMap(TreeMap<OBS, String> valueLabels, SPSS_Format format)
    {
        ValueLabelMap mappedValues;
        if (!format.getFormatType().isStringFormat()){  // Rounding number value to decimal places from Format attribute
            TreeMap<OBS, String> treeMap = new TreeMap<>();
            for (Map.Entry<OBS, String> e : valueLabels.entrySet()) {
                OBS key = e.getKey();
                String val = e.getValue();
                OBS nkey = CellValueFormatter.stringObsToObs(key, format);
                if (!nkey.isString())
                    nkey.setNum(round(nkey.getNum(), format.getDecimals()));
                treeMap.put(nkey, val);
            }
            if (treeMap.size() == 0){
                mappedValues = new ValueLabelMap();
            }
            else{
                mappedValues = new ValueLabelMap(SpssVLMapId.next(), treeMap);
            }
        }
        else {  // String valued variable
            mappedValues = new ValueLabelMap(SpssVLMapId.next(), valueLabels);
        }

        return mappedValues;
    }
    /**
     * Rounds the decimal text of the double rather than its binary value, half up, so 2.675
     * becomes 2.68; a negative number of places throws IllegalArgumentException.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
    /**
     * Pads the fractional digits of a Double.toString result with zeros up to places; a fraction
     * that is already longer is left as it is. For example, ("3.5", 2) gives "3.50", ("3.46", 2)
     * is unchanged, and ("3.0", 0) gives "3".
     */
    private static  String addZeros(String value, int places) {
        String rtn = "";
        String[] parts = value.split("\\.");
        if (places>0 && parts.length>1){
            if (parts[1].length()!=places){
                String numzeros = parts[1];
                while (numzeros.length()<places) numzeros=numzeros.concat("0");
                rtn=parts[0]+"."+numzeros;
            }
            else rtn=value;
        }

        else if (places>0 && parts.length==1) {
            String digits ="";
            while (digits.length()<places) digits.concat("0");
            rtn=parts[0]+"."+digits;
        }
        else if (places==0 && parts.length>0) rtn=parts[0];
        return rtn;
    }
}
