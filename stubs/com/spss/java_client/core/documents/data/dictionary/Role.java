// Stand-in for the host's variable roles.
package com.spss.java_client.core.documents.data.dictionary;

public enum Role {
    input, target, both, none, partition, split
}
