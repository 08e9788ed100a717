// Stand-in for the host's service that closes output documents.
package com.spss.reactui.output.service;

public interface IOutputDeleteService {
    void deleteOutput(String outputId);
}
