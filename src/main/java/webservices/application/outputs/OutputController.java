/*
 * Exposes a JAX-RS resource under /outputs that turns HTTP requests into calls on output service
 * objects. It opens, saves or exports, lists, creates and deletes outputs, and edits one output's
 * node tree by inserting, deleting, moving, updating or rerunning nodes. Each handler builds a
 * fresh service instance, pulls fields from the request model or JSON body, makes one service call
 * and wraps the result in a Response. The only state shared between requests is the Jackson
 * ObjectMapper used by the save handler. A ReactException from a service becomes a 404 (400 for
 * save) whose body is the exception's JSON string, while handlers without a try block let
 * exceptions go to the JAX-RS runtime.
 */
package webservices.application.outputs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.json.java.JSONObject;
import com.spss.reactui.output.dto.OutputCreateServiceRespModel;
import com.spss.reactui.output.dto.OutputExportServiceModel;
import com.spss.reactui.output.dto.OutputOpenServiceModel;
import com.spss.reactui.output.dto.OutputRerunServiceModel;
import com.spss.reactui.output.options.IReactOutputOptionsKeys;
import com.spss.reactui.output.service.IOutputDeleteService;
import com.spss.reactui.output.service.IOutputExportService;
import com.spss.reactui.output.service.IOutputListService;
import com.spss.reactui.output.service.IOutputNodeService;
import com.spss.reactui.output.service.IOutputOpenService;
import com.spss.reactui.output.service.IOutputPanelService;
import com.spss.reactui.output.service.IOutputRerunService;
import com.spss.reactui.output.service.IOutputVDPService;
import com.spss.reactui.output.service.OutputCreateServiceImpl;
import com.spss.reactui.output.service.OutputDeleteServiceImpl;
import com.spss.reactui.output.service.OutputExportServiceImpl;
import com.spss.reactui.output.service.OutputListServiceImpl;
import com.spss.reactui.output.service.OutputNodeServiceImpl;
import com.spss.reactui.output.service.OutputOpenServiceImpl;
import com.spss.reactui.output.service.OutputPanelServiceImpl;
import com.spss.reactui.output.service.OutputRerunServiceImpl;
import com.spss.reactui.output.service.OutputStructureServiceImpl;
import com.spss.reactui.output.service.OutputVDPServiceImpl;
import com.spss.reactui.utils.ReactException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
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
import webservices.models.output.DeleteOutputNodesModel;
import webservices.models.output.DeleteUndoActionModel;
import webservices.models.output.InsertOutputNodeModel;
import webservices.models.output.NotifyOutputPanelOpenStateModel;
import webservices.models.output.OpenOutputModel;
import webservices.models.output.OperateOutputNodesModel;
import webservices.models.output.OutputCreateServiceReqModel;
import webservices.models.output.RunOutputNodeModel;
import webservices.models.output.UpdateOutputNodeContentModel;

@Path("/outputs")
@Api(value = "outputs", description = "Outputs controllers")
public class OutputController {

	/**
	 * A single instance serves every request to this resource, and only saveOutput uses it, to
	 * parse the raw request body into an ObjectNode.
	 */
	ObjectMapper mMapper = new ObjectMapper();
	// Load Outputs
	@POST
	@Path("/{output}")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Open Output", notes = "Open SPV file")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation", response = OutputOpenServiceModel.class),
                            @ApiResponse(code = 404, message = "No such spv file") })
	public Response openOutput(@PathParam("output") String outputId, OpenOutputModel openOutputModel ) { 
		// If the catch block returns, this stays null; on the 200 path it holds whatever
		// openOutput returned.
		OutputOpenServiceModel outputOpenModel = null;
		try {
			IOutputOpenService openService = new OutputOpenServiceImpl();
			// Only getPath() of the request body is passed on, together with the output id taken
			// from the URL.
			outputOpenModel = (OutputOpenServiceModel) openService.openOutput(outputId, openOutputModel.getPath());
		} catch (ReactException e) {
			return Response.status(404).entity(e.toJsonString()).build();
		}
		
		return Response.ok().entity(outputOpenModel).build();
	}
	
	// Save Outputs
	@PATCH
	@Path("/{output}")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Save Output", notes = "Save to a SPV file")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation", response = OutputExportServiceModel.class),
                            @ApiResponse(code = 404, message = "Cannot save to output file") })
	public Response saveOutput(@PathParam("output") String outputId, InputStream bodyStream ) {
		OutputExportServiceModel outputExportModel = null;
		IOutputExportService exportService = new OutputExportServiceImpl();
		try {
			// Reading the body as an untyped ObjectNode lets each format below pull a different
			// options field from the same JSON. A malformed body raises IOException, which becomes
			// a 400 carrying the parser's message.
			ObjectNode body = mMapper.readValue(bodyStream, ObjectNode.class);
			String path = body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.PATH.value).asText();
			String docType = body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.DOC_TYPE.value).asText();
			// nodePath is forwarded as raw JSON. Jackson's get returns null when the field is
			// absent, and the .spv branch does not use it.
			JsonNode nodesPath = body.get("nodePath");
			// docType is lowercased before matching, so ".PDF" reaches the .pdf branch. The
			// leading dot is required: "pdf" falls through to the default 400.
			switch (docType.toLowerCase()) {
				case ".spv":
					// A .spv save writes the whole output to path and takes no node selection or
					// option objects.
					outputExportModel = (OutputExportServiceModel) exportService.save(outputId,  new File(path));
					break;
				case ".doc":
					outputExportModel = (OutputExportServiceModel) exportService.export(outputId, new File(path), docType, nodesPath, body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.WORD_OPTIONS.value), null);
					break;
				case ".pdf":
					outputExportModel = (OutputExportServiceModel) exportService.export(outputId, new File(path), docType, nodesPath, body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.PDF_OPTIONS.value), null);	
					break;
				case ".htm":
					// The HTML branch passes two option objects: the HTML options as the first and
					// the graph options as the second.
					outputExportModel = (OutputExportServiceModel) exportService.export(outputId, new File(path), docType, nodesPath, body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.HTML_OPTIONS.value), body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.GRAPH_OPTIONS.value));	
					break;
				case ".xls":
				// The three Excel extensions share one branch and all read the Excel options
				// field. docType is still passed through unchanged, so the service receives the
				// exact extension, for example ".xlsm".
				case ".xlsx":
				case ".xlsm":
					outputExportModel = (OutputExportServiceModel) exportService.export(outputId, new File(path), docType, nodesPath, body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.EXCEL_OPTIONS.value), null);	
					break;
					
				case ".graphicsonly":	
					// No File is built for this format, and the same graph options node fills both
					// option arguments.
					outputExportModel = (OutputExportServiceModel) exportService.export(outputId, null, docType, nodesPath, body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.GRAPH_OPTIONS.value), body.get(IReactOutputOptionsKeys.ExportOutputOptionsKeys.GRAPH_OPTIONS.value));		
					break;
				default:
					// Unsupported formats get a plain-text 400 message rather than the JSON error
					// body produced by the catch blocks.
					return Response.status(400).entity("Not support to save such format").build();
			}
		} catch (ReactException e) {
			return Response.status(400).entity(e.toJsonString()).build();
		} catch (IOException e) {
			return Response.status(400).entity(e.getLocalizedMessage()).build();
		}
		
		
		return Response.ok().entity(outputExportModel).build();
	}
	// delete node
	@DELETE
	@Path("/{output}/nodes")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "delete nodes", notes = "delete nodes")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation"),
	                        @ApiResponse(code = 404, message = "Cannot operate node", response = ReactException.class) })
	public Response deleteNodes(@PathParam("output") String outputId, DeleteOutputNodesModel deleteModel) {
		IOutputNodeService outputNodeService = new OutputNodeServiceImpl();
		// nodesPath lists the integer paths of the nodes to remove. The undo action id is the same
		// kind of id that deleteUndoAction later receives.
		List<Integer> nodesPath = deleteModel.getNodesPath();
		String undoActionId = deleteModel.getUndoActionId();
		try {
			outputNodeService.delete(outputId, undoActionId, nodesPath);
		} catch (ReactException e) {
			// The stack trace is printed to standard error, and the client only receives the
			// exception's JSON form with status 404.
			e.printStackTrace();
			return Response.status(404).entity(e.toJsonString()).build();
		}
		return Response.ok().build();
	}
	// notify output panel open state
	@POST
	@Path("/{outputId}/panel")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "new Panel", notes = "notify output panel is open")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Success"),
	                        @ApiResponse(code = 404, message = "Failure", response = ReactException.class) })
	public Response notifyNewOutputPanel(@PathParam("outputId") String outputId, NotifyOutputPanelOpenStateModel notifyOutputPanelOpenStateModel){
		// Only a state of exactly 1 counts as open, so 0, 2 or any other value is passed on as
		// false.
		boolean newState = notifyOutputPanelOpenStateModel.getState() == 1;
		IOutputPanelService outputPanelService = new OutputPanelServiceImpl();
		// There is no catch here, so the handler answers 200 whenever the call returns normally.
		outputPanelService.notifyNewPanelState(outputId, newState);
		return Response.ok().build();
	}
	
	// copy/cut/paste/move node
	@PATCH
	@Path("/{output}/nodes")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "copy/cut/paste/move of node", notes = "copy/cut/paste/move of node")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation"),
	                        @ApiResponse(code = 404, message = "Cannot operate node", response = ReactException.class) })
	public Response operateNodes(@PathParam("output") String outputId, OperateOutputNodesModel operateModel) {
		IOutputNodeService outputNodeService = new OutputNodeServiceImpl();
		List<Integer> sourcePaths = operateModel.getSourcePath();
		// A single target path receives all of the source paths. operation and actionType are
		// plain ints forwarded unchanged, so their meaning is decided inside the node service.
		int targetPath = operateModel.getTargetPath();
		int operation = operateModel.getOperation();
		int actionType = operateModel.getActionType();
		String undoActionId = operateModel.getActionId();
		try {
			// The argument order differs from the getter order above: the undo id comes second and
			// the list of source paths comes last.
			outputNodeService.operate(outputId, undoActionId, targetPath, operation, actionType, sourcePaths);
		} catch (ReactException e) {
			e.printStackTrace();
			return Response.status(404).entity(e.toJsonString()).build();
		}
		return Response.ok().build();
	}
	// insert node
	@POST
	@Path("/{output}/nodes")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "insert node", notes = "insert a new node")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation"),
	                        @ApiResponse(code = 404, message = "Cannot insert node", response = ReactException.class) })
	public Response insertNodes(@PathParam("output") String outputId, InsertOutputNodeModel nodeModel) {
		IOutputNodeService outputNodeService = new OutputNodeServiceImpl();
		// The insert position is one int path, and content and nodeType are forwarded exactly as
		// received, with no checks in this handler.
		int targetPath = nodeModel.getNodePath();
		String content = nodeModel.getContent();
		String nodeType = nodeModel.getNodeType();
		int actionType = nodeModel.getActionType();
		String undoActionId = nodeModel.getUndoActionId();
		try {
			outputNodeService.insert(outputId, undoActionId, targetPath, actionType, nodeType, content);
		} catch (ReactException e) {
			e.printStackTrace();
			return Response.status(404).entity(e.toJsonString()).build();
		}
		return Response.ok().build();
	}
	
	@PUT
	@Path("/{output}/nodes/{nodePath}")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Update node content", notes = "Update node content")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful update"),
	                        @ApiResponse(code = 404, message = "Cannot Update node content", response = ReactException.class) })
	public Response updateNodeContent(@PathParam("output") String outputId, @PathParam("nodePath") int nodePath, UpdateOutputNodeContentModel nodeModel) {
		IOutputNodeService outputNodeService = new OutputNodeServiceImpl();
		String newContent = nodeModel.getNewContent();
		// isTitle is forwarded as a flag alongside newContent, and the service receives both
		// together with the undo id.
		boolean isTitle = nodeModel.getIsTitle();
		String undoActionId = nodeModel.getUndoActionId();
		try {
			outputNodeService.updateContent(outputId, undoActionId, nodePath, newContent, isTitle);
		} catch (ReactException e) {
			e.printStackTrace();
			return Response.status(404).entity(e.toJsonString()).build();
		}
		return Response.ok().build();
	}
	
	/**
	 * This handler shares the /nodes path with the PATCH and POST handlers and is selected by the
	 * PUT verb. The item-level PUT above is told apart by its extra nodePath segment.
	 */
	@PUT
	@Path("/{output}/nodes")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Update node content", notes = "Update node content")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful update", response = OutputRerunServiceModel.class),
	                        @ApiResponse(code = 404, message = "Cannot Update node content", response = ReactException.class) })
	public Response runNodeSyntax(@PathParam("output") String outputId, RunOutputNodeModel nodeModel) {
		IOutputRerunService outputRerunService = new OutputRerunServiceImpl();
		String command = nodeModel.getCommand();
		int nodePath = nodeModel.getNodePath();
		// sync decides which of the two rerun calls below is made. The other int fields are passed
		// to either call in the same order.
		int sync = nodeModel.getSync();
		int uniqueId = nodeModel.getUniqueId();
		int lineNumber = nodeModel.getLineNumber();
		int uniqueNodeKey = nodeModel.getUniqueNodeKey();
		OutputRerunServiceModel rerunServiceModel = null;
		String ret = null;
		try {
			// sync == 0 runs asynchronously and returns a model; otherwise the result string is returned
			if (sync == 0) {
			    rerunServiceModel =  (OutputRerunServiceModel) outputRerunService.rerun(outputId, uniqueId, nodePath, uniqueNodeKey, command, lineNumber);
			} else {
				ret = outputRerunService.syncRerun(outputId, uniqueId, nodePath, uniqueNodeKey, command, lineNumber);
			}
		} catch (ReactException e) {
			e.printStackTrace();
			return Response.status(404).entity(e.toJsonString()).build();
		}
		// On success only one of rerunServiceModel or ret is assigned. A non-null ret selects the
		// string body, for example when sync is 1. If syncRerun returns null, the response falls
		// back to the still-null model.
		return ret==null ? Response.ok().entity(rerunServiceModel).build() : Response.ok().entity(ret).build();
	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{output}/structure")
	@ApiOperation(value = "Update node content", notes = "Update node content")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful update", response = List.class),
	                        @ApiResponse(code = 404, message = "Cannot Update node content") })
	public Response getOutputStructure(@PathParam("output") String outputId) {
		// The raw List is returned unchanged and serialized by the JSON provider, and no error
		// mapping applies to this call.
		List outputItems = new OutputStructureServiceImpl().getOutputStructure(outputId);
		return Response.ok().entity(outputItems).build();
	}
	
	@DELETE
	@Path("/{output}")
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Delete output", notes = "Delete output")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful update"),
	                        @ApiResponse(code = 404, message = "Cannot delete output") })
	public Response deleteOutput(@PathParam("output") String outputId) {
		IOutputDeleteService deleteService = new OutputDeleteServiceImpl();
		// The response is 200 whenever deleteOutput returns without throwing.
		deleteService.deleteOutput(outputId);
		return Response.ok().build();
	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "List output", notes = "List output")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful update", response = List.class),
	                        @ApiResponse(code = 404, message = "Cannot List output") })
	public Response listOutput() {
		IOutputListService listService = new OutputListServiceImpl();
		// No id is involved here, and whatever List the service returns becomes the response body.
		List outputs = listService.listOutputs();
		return Response.ok().entity(outputs).build();
	}
	
	@POST
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Create empty output", notes = "Create empty output")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful update", response = OutputCreateServiceRespModel.class),
	                        @ApiResponse(code = 404, message = "Cannot create output") })
	public Response createNewOutput(OutputCreateServiceReqModel reqModel) {
		OutputCreateServiceImpl service = new OutputCreateServiceImpl();
		String type = reqModel.getType();
		// Only the type "empty" creates an output, in any letter case. Because equalsIgnoreCase is
		// called on the literal, a null type does not throw; it takes the else branch like any
		// other value.
		if ("empty".equalsIgnoreCase(type)) {
			OutputCreateServiceRespModel respModel = service.createEmptyOutput();
			return Response.ok().entity(respModel).build();
		} else {
			// Any type other than "empty" gets a 404 with no entity.
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		
		
	}
	
	@GET
	@Path("/{output}/nodes/{nodePath}")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Get changed output items", notes = "Get changed output items")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful", response = List.class)})
	public Response getNodeContent(@PathParam("output") String outputId, @PathParam("nodePath") int nodePath, @QueryParam("refreshOutput") boolean refreshOutput) {
		IOutputNodeService nodeService = new OutputNodeServiceImpl();
		// Nothing from getContent is placed in the response, and the handler always answers 204.
		// If the refreshOutput query parameter is missing, JAX-RS binds it as false.
		nodeService.getContent(outputId, nodePath, refreshOutput);
		return Response.noContent().build();
	}
	
	@GET
	@Path("/{output}/vdpnamemap/{outputItemHashCode}")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Get VDP Name Map", notes = "Get VDP Name Map")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful get VDP name map", response = OutputExportServiceModel.class),
                            @ApiResponse(code = 404, message = "Cannot get VDP name map") })
	public Response getVDPNameMap(@PathParam("output") String outputId, @PathParam("outputItemHashCode") int outputItemHashCode ) { 
		JSONObject vdpNameMap = null;
		try {
			IOutputVDPService vdpService = new OutputVDPServiceImpl();
			 // outputItemHashCode comes from the URL as an int and is passed with the output id.
			 // The JSONObject returned by the service becomes the 200 body.
			 vdpNameMap = vdpService.getVDPNameMap(outputId, outputItemHashCode);
		} catch (ReactException e) {
			e.printStackTrace();
			return Response.status(404).entity(e.toJsonString()).build();
		}
		return Response.ok().entity(vdpNameMap).build();
	}
	
	@DELETE
	@Path("/{output}/undo")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "delete undo action", notes = "delete undo action")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful operation"),
	                        @ApiResponse(code = 404, message = "Cannot delete undo action", response = ReactException.class) })
	public Response deleteUndoAction(@PathParam("output") String outputId, DeleteUndoActionModel deleteModel) {
		IOutputNodeService outputNodeService = new OutputNodeServiceImpl();
		// The undo action id comes from the request body even though the verb is DELETE. There is
		// no catch, so any failure reaches the JAX-RS runtime instead of producing a JSON 404.
		outputNodeService.deleteUndoAction(outputId, deleteModel.getUndoActionId());
		return Response.ok().build();
	}
}
