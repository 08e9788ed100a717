package webservices.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.spss.java_client.core.documents.data.dictionary.OBS;

import java.io.IOException;

/**
 * Writes an OBS map key as its text: the string of a string value, the number as text otherwise.
 */
public class OBSSerializer extends JsonSerializer<OBS> {

    @Override
    public void serialize(OBS value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeFieldName(value.isString() ? value.getString() : Double.toString(value.getNum()));
    }
}
