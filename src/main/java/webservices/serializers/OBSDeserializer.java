package webservices.serializers;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.spss.java_client.core.documents.data.dictionary.OBS;

/**
 * Reads an OBS map key as a string OBS; the variable's format later turns it into a number where
 * the variable is numeric.
 */
public class OBSDeserializer extends KeyDeserializer {

    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) {
        return new OBS(key);
    }
}
