/*
 * JAX-RS resource under /datasets that lists, finds, opens or creates, closes, saves, reads trends
 * info for, and activates datasets, all through one DataMgr. Endpoints that take an id wrap the
 * integer path value in a LocallyUniqueId and look the document up; when the lookup returns null
 * they answer 404. Opening waits by polling until the new document has a dataset name. Activation
 * may first send a syntax command to the backend, then records the new active document in the
 * manager. Every step is logged through ComponentState.trace1 with the same numeric argument.
 */
package webservices.application.datasets;

import com.spss.java_client.core.common.ComponentState;
import com.spss.java_client.core.common.LocallyUniqueId;
import com.spss.java_client.core.documents.data.DataMgr;
import com.spss.java_client.core.documents.data.IDataDocument;
import com.spss.java_client.core.documents.data.dictionary.ISpssDataSrc;
import com.spss.java_client.core.documents.data.dictionary.ITrendsInfo;
import com.spss.java_client.core.documents.syntax.SyntaxMgr;
import com.spss.reactui.syntax.exceptions.ExecutionSyntaxException;
import com.spss.reactui.syntax.exceptions.NoSuchDataSetException;
import com.spss.reactui.syntax.services.ISyntaxExecutionService;
import com.spss.reactui.syntax.services.SyntaxExecutionServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import webservices.annotations.PATCH;

/**
 * DatasetController class provides Statistics dataset open/close/save operations with swagger documentation
 *
 */
@Path("/datasets")
@Api(value = "datasets", description = "Datasets controller")
public class DatasetController {
    /**
     * Manager obtained from the static DataMgr.getDataMgr() accessor; every endpoint finds, opens,
     * closes or inspects documents through it, while setActiveDataset also calls the accessor
     * directly.
     */
    private DataMgr m_dataMgr = DataMgr.getDataMgr();

    /**
     * Command prefix; the trailing space separates it from the dataset name that setActiveDataset
     * appends, followed by ".\n".
     */
    private static final String COMMAND_ACTIVE_DATASET = "DATASET ACTIVATE ";
    /**
     * Output room name handed to the syntax execution service when the activation command runs.
     */
    private static final String ACTIVATE_DATASET_OUTPUT_ROOM = "ACTIVATE_DATASET_OUTPUT_ROOM";

    public DatasetController() {
    }

    /**
     * List all Statistics opened datasets
     * @return all opened datasets
     */
    @GET
@Produces (value = {MediaType.APPLICATION_JSON})
    @ApiOperation(value = "List all opened datasets", notes = "List all opend datasets", response = OpenDatasetResponse.class, responseContainer = "List")
    public Response listDatasets() {
        // Walks documents by position from 0 to count-1 and builds one OpenDatasetResponse per
        // document with its current row count; with a count of zero the body is an empty array.
        ComponentState.trace1(">> listDatasets", 67108864);

        ComponentState.trace1("target=" + "/datasets", 67108864);
        int count = m_dataMgr.getDataDocumentCount();
        ComponentState.trace1("Data document count: " + count, 67108864);

        // The count argument only sets the initial capacity; the vector starts empty and grows by
        // add.
        Vector<OpenDatasetResponse> datasets = new Vector<OpenDatasetResponse>(count);
        datasets.clear();

        IDataDocument dataDocument;
        for (int i = 0; i < count; i++) {
            dataDocument = m_dataMgr.getDataDocument(i);
            OpenDatasetResponse pResponse = new OpenDatasetResponse(dataDocument, dataDocument.rowCount());
            datasets.add(pResponse);
        }

        // toArray makes the body a JSON array rather than a wrapped object.
        return Response.ok(datasets.toArray()).build();
    }


    /**
     * List specified Statistics dataset
     * @param datasetId the dataset Id
     * @return specified opened dataset
     */
    @GET
@Produces (value = {MediaType.APPLICATION_JSON})
    @Path("/{datasetId}")
    @ApiOperation(value = "List specified dataset", notes = "List specified dataset")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful operation", response = OpenDatasetResponse.class, responseContainer = "List"),
            @ApiResponse(code = 404, message = "No such dataset")})
    public Response listDataset(@PathParam("datasetId") int datasetId) {
        ComponentState.trace1(">> listDataset", 67108864);
        ComponentState.trace1("target=" + "/datasets/" + datasetId, 67108864);

        // Documents are looked up by LocallyUniqueId, so the plain int from the path is wrapped
        // first; findDataDocument returns null when nothing matches, which leads to 404.
        LocallyUniqueId locallyUniqueId = new LocallyUniqueId(datasetId);

        IDataDocument dataDocument;

        dataDocument = m_dataMgr.findDataDocument(locallyUniqueId);

        OpenDatasetResponse pResponse;
        if (dataDocument != null) {
            pResponse = new OpenDatasetResponse(dataDocument, dataDocument.rowCount());
            // A single match is still returned as a one-element array, so the body has the same
            // shape as listDatasets.
            Vector<OpenDatasetResponse> datasets = new Vector<OpenDatasetResponse>(1);
            datasets.clear();
            datasets.add(pResponse);
            return Response.ok(datasets.toArray()).build();
        } else {
            ComponentState.trace1("No such dataset: " + datasetId, 67108864);
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }

    /**
     * Open Statistics data
     * @param dataFileModel data file name
     * @return response of the openDataset method
     */
    @POST
@Produces (value = {MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Open a Statistics data", notes = "Open a Statistics data from local machine, or create an empty dataset")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful operation", response = OpenDatasetResponse.class),
            @ApiResponse(code = 400, message = "Cannot open dataSet")})
    public Response openDataset(DataFileModel dataFileModel) throws InterruptedException {

        ComponentState.trace1(">> openDataset", 67108864);
        ComponentState.trace1("target=" + "/datasets", 67108864);

        // Three cases follow: a null path falls through to the final 400, an empty path creates a
        // new empty document, and any other path must name an existing readable file.
        String path = dataFileModel.getPath();

        if (path != null) {
            File file;
            IDataDocument dataDocument = null;

            file = new File(path);

            if (path.isEmpty()) {
                dataDocument = m_dataMgr.newDocument();
            } else {
                // Checked before opening, so a missing or unreadable path answers 400 without ever
                // calling openDocument.
                boolean fileOK = file.exists() && file.canRead();
                if (!fileOK) {
                    ComponentState.trace1("Could not open the file in the specified path", 67108864);
                    return Response.status(400).build();
                } else {
                    ComponentState.trace1("File exists", 67108864);
                    ComponentState.trace1("File name : " + file.getName(), 67108864);

                    // openDocument may return null; it is retried up to 10 times back to back with
                    // no pause, and a null after the last try answers 400.
                    int tries = 10;
                    while (dataDocument == null && tries > 0) {
                        dataDocument = m_dataMgr.openDocument(file);
                        tries--;
                    }

                    if (dataDocument == null) {
                        return Response.status(400).build();
                    }
                }
            }

            String dataDocName;
            int counter = 0;
            // The dataset name can still be empty right after opening; this polls every 10 ms for
            // at most 1000 rounds, roughly 10 seconds. An interrupt during sleep propagates as
            // InterruptedException.
            while (counter < 1000 && dataDocument.getDatasetName().isEmpty()) {
                Thread.sleep(10);
                counter++;
            }

            dataDocName = dataDocument.getDatasetName();
            if (!dataDocName.isEmpty()) {
                // Every "DataSet" substring becomes "Dataset", so "DataSet1" is stored back as
                // "Dataset1".
                String newDataDocName = dataDocName.replace("DataSet", "Dataset");
                dataDocument.setDatasetName(newDataDocName);
            }

            // counter reaches 1000 only when the name stayed empty on every poll; in that case the
            // renaming above was skipped, and the half-ready document is closed before answering
            // 400.
            if (counter >= 1000) {
                dataDocument.closeDocument();
                return Response.status(400).build();
            }

            ComponentState.trace1("DataMgr Active Document: " + m_dataMgr.getActiveDocumentId(),
                    67108864);
            ComponentState.trace1("Dataset Name: " + dataDocument.getDatasetName(), 67108864);
            ComponentState.trace1("locallyUniqueId: " + dataDocument.getDatasetId().asInt(), 67108864);
            ComponentState.trace1("Dataset DocName: " + dataDocument.getDocName(), 67108864);
            ComponentState.trace1("Dataset column count: " + dataDocument.columnCount(), 67108864);
            ComponentState.trace1("Data sources count: " + m_dataMgr.dataSourceCount(), 67108864);
            ComponentState.trace1("Data document count: " + m_dataMgr.getDataDocumentCount(), 67108864);

            // A new empty document has no backing file, so length stays -1 and dateModified stays
            // "" in the response.
            long length = -1;
            String dateModified = "";
            if (!path.isEmpty()){
                length = file.length();
                // lastModified is epoch milliseconds; the pattern renders month/day/year with a
                // 24-hour clock in the JVM's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                dateModified = sdf.format(file.lastModified());
            }

            OpenDatasetWithFileResponse pResponse = new OpenDatasetWithFileResponse(dataDocument, dataDocument.rowCount(), length, dateModified);
            // Success answers 201 with the document, its row count, the file length and the
            // formatted modification time.
            return Response.status(201).entity(pResponse).build();
        }

        return Response.status(400).build();
    }

    /**
     * Close the specified dataset
     * @param datasetId the dataset Id
     * @return confirmation for closing the dataset
     */
    @DELETE
@Produces (value = {MediaType.APPLICATION_JSON})
    @Path("/{datasetId}")
    @ApiOperation(value = "Close specified dataset", notes = "Close specified dataset")
    @ApiResponses(value = {@ApiResponse(code = 204, message = "Successful operation"),
            @ApiResponse(code = 404, message = "No such DataSet")})
    public Response closeDataset(@PathParam("datasetId") int datasetId) {
        ComponentState.trace1(">> closeDataset", 67108864);
        ComponentState.trace1("target=" + "/datasets/" + datasetId, 67108864);

        // A found document answers 204 with no body, and an unknown id answers 404.
        LocallyUniqueId locallyUniqueId = new LocallyUniqueId(datasetId);

        IDataDocument dataDocument;


        dataDocument = m_dataMgr.findDataDocument(locallyUniqueId);

        if (dataDocument != null) {
            // The document is closed through the manager, passing the instance found by the
            // lookup.
            m_dataMgr.closeDocument(dataDocument);
            return Response.noContent().build();
        } else {
            ComponentState.trace1("No such dataset: " + datasetId, 67108864);
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }

    /**
     * Save specified Statistics dataset
     * @param dataFileModel the path to save the dataset
     * @param datasetId the dataset ID
     * @return SaveDatasetResponse object
     */
    @PATCH
@Produces (value = {MediaType.APPLICATION_JSON})
    @Path("/{datasetId}")
    @ApiOperation(value = "Save specified dataset", notes = "Save specified dataset")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful operation", response = SaveDatasetResponse.class),
            @ApiResponse(code = 400, message = "Cannot save dataSet"),
            @ApiResponse(code = 404, message = "No such dataSet")})
    public Response saveDataset(DataFileModel dataFileModel, @PathParam("datasetId") int datasetId) {
        ComponentState.trace1(">> saveDataset", 67108864);
        ComponentState.trace1("target=" + "/datasets/" + datasetId, 67108864);

        // The lookup happens before the path check, so an unknown id answers 404 even when the
        // path is null, and a null path on a known dataset answers 400.
        String path = dataFileModel.getPath();

        LocallyUniqueId locallyUniqueId = new LocallyUniqueId(datasetId);
        IDataDocument dataDocument;

        dataDocument = m_dataMgr.findDataDocument(locallyUniqueId);
        File newFile;

        if (dataDocument != null) {
            ComponentState.trace1("DataSet Name: " + dataDocument.getDatasetName(), 67108864);
            if (path == null) {
                return Response.status(400).build();
            }
            newFile = new File(path);
            // The boolean result decides the answer: true gives 200 with the dataset name and the
            // given path, false gives 400.
            boolean saved = dataDocument.saveDocument(newFile, false);
            if (saved) {
                SaveDatasetResponse pResponse = new SaveDatasetResponse(dataDocument.getDatasetName(), path);
                return Response.ok().entity(pResponse).build();
            } else {
                return Response.status(400).build();
            }
        } else {
            ComponentState.trace1("No such dataset: " + datasetId, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Get Statistics Trends information
     * @param datasetId the dataset Id
     * @return a GetTrendsInfoResponse object
     */
    @GET
@Produces (value = {MediaType.APPLICATION_JSON})
    @Path("/{datasetId}/trendsInfo")
    @ApiOperation(value = "Get the dataset trends information", notes = "Get the dataset trends information")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful operation", response = GetTrendsInfoResponse.class),
            @ApiResponse(code = 404, message = "No such dataSet")})
    public Response getTrendsInfo(@PathParam("datasetId") int datasetId) {
        ComponentState.trace1(">> getTrendsInfo", 67108864);
        ComponentState.trace1("target=" + "/datasets/" + datasetId + "/trends", 67108864);

        LocallyUniqueId locallyUniqueId = new LocallyUniqueId(datasetId);
        IDataDocument dataDocument;

        dataDocument = m_dataMgr.findDataDocument(locallyUniqueId);

        if (dataDocument != null) {
            ComponentState.trace1("DataSet Name: " + dataDocument.getDatasetName(), 67108864);
            // Trends information comes from the document's data source and is wrapped unchanged in
            // GetTrendsInfoResponse.
            ISpssDataSrc srcTrendData = dataDocument.getDataSrc();
            ITrendsInfo trendsInfo = srcTrendData.getTrendsInfo();
            GetTrendsInfoResponse pResponse = new GetTrendsInfoResponse(trendsInfo);
            return Response.ok().entity(pResponse).build();
        } else {
            ComponentState.trace1("No such dataset: " + datasetId, 67108864);
            return Response.status(404).build();
        }
    }

    /**
     * Activate a dataset
     * @return no content response
     * @throws NoSuchDataSetException
     * @throws ExecutionSyntaxException
     */
    @PUT
    @Path("/activate/{datasetId}")
@Produces (value = {MediaType.APPLICATION_JSON})
    @ApiOperation(value = "activate a dataset", notes = "activate a dataset")
    public Response setActiveDataset(@PathParam("datasetId") int datasetId)
            throws NoSuchDataSetException, ExecutionSyntaxException {
        // The data source is fetched by the same id; its dataset name is what the activation
        // command refers to.
        LocallyUniqueId luid = new LocallyUniqueId(datasetId);
        ISpssDataSrc dataSrc = m_dataMgr.getDataSource(luid);

        // The syntax command is sent only when the backend's active document id, compared as an
        // int, differs from the requested id, the syntax manager is connected and the dataset name
        // is non-empty.
        if (DataMgr.getDataMgr().getActiveBackendDocumentId().asInt() != datasetId) {
            SyntaxMgr mgr = SyntaxMgr.getSyntaxMgr();
            ISyntaxExecutionService syntaxExecutionService = new SyntaxExecutionServiceImpl();
            if (mgr.isConnected() && dataSrc.getDatasetName().length() > 0) {
                StringBuffer activateDatasetCmd = new StringBuffer();
                // For a dataset named "Dataset2" this builds "DATASET ACTIVATE Dataset2.\n".
                activateDatasetCmd.append(COMMAND_ACTIVE_DATASET).append(dataSrc.getDatasetName()).append(".\n");
                // Runs synchronously, so an ExecutionSyntaxException or NoSuchDataSetException
                // propagates before the active id below is changed.
                syntaxExecutionService.syncExecuteSyntax(activateDatasetCmd.toString(), ACTIVATE_DATASET_OUTPUT_ROOM, null, 0);
            }
        }

        // Reached whether or not a command was sent, so the manager's active document always
        // follows the request unless the syntax call threw.
        DataMgr.getDataMgr().setActiveDocumentId(luid);
        return Response.noContent().build();
    }
}
