/*
 * Exposes a JAX-RS resource under /settings that reads and updates Statistics settings by handing
 * each call to a React settings service. Every handler builds its own ReactSettingsServiceImpl, so
 * this class keeps no service state between requests. GET returns the service's settings object,
 * PUT copies the body's language block into the service and commits it, and GET /R returns the R
 * configuration extension setting.
 */
package webservices.application.settings;

import com.spss.reactui.settings.dto.GetSettingsResponse;
import com.spss.reactui.settings.dto.RConfigExtensionSetting;
import com.spss.reactui.settings.services.IReactSettingsService;
import com.spss.reactui.settings.services.ReactSettingsServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import webservices.models.settings.ReactSettingsModel;

@Api(value = "SettingsController", description = "Settings controller")
@Path("/settings")
public class SettingsController {

    @GET
    @Produces("application/json")
    @ApiOperation(value = "", notes = "Get Statistics setting")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful operation", response = GetSettingsResponse.class)})
    public Response getSettings() {
        // A new service object is created on every call, so nothing set on one request's service
        // carries over to another request through this class.
        IReactSettingsService settingsService = new ReactSettingsServiceImpl();
        GetSettingsResponse settings = settingsService.getSettings();
        // Replies 200 with the settings object as the JSON body.
        return Response.ok().entity(settings).build();
    }

    @PUT
    @Produces("application/json")
    @ApiOperation(value = "", notes = "Commit Statistics setting")
    @ApiResponses(value = {@ApiResponse(code = 204, message = "Successful operation")})
    public Response commitSettings(ReactSettingsModel model) {
        // The body must carry a language block: if getLanguage() returns null, this line throws a
        // NullPointerException before any setter runs.
        String olang = model.getLanguage().getOlang();
        String locale = model.getLanguage().getLocale();
        boolean unicode = model.getLanguage().getUnicode();
        IReactSettingsService settingsService = new ReactSettingsServiceImpl();
        // All three values are set before commitSettings, so the commit sees the new language,
        // locale and unicode choice.
        settingsService.setUnicode(unicode);
        settingsService.setOLang(olang);
        settingsService.setLocale(locale);
        settingsService.commitSettings();
        // Replies 204 with no body once the commit call returns.
        return Response.noContent().build();
    }

    /**
     * Served at /settings/R and returns 200 with the R configuration object as JSON.
     */
    @GET
    @Path("/R")
    @Produces("application/json")
    @ApiOperation(value = "", notes = "Get R Config Extenson setting")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful operation", response = RConfigExtensionSetting.class)})
    public Response getRInfo() {
        IReactSettingsService settingsService = new ReactSettingsServiceImpl();
        RConfigExtensionSetting rCfg = settingsService.getRInfo();
        return Response.ok().entity(rCfg).build();
    }
}
