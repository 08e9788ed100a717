/*
 * Carries the output panel's open state as an int, which the API model documents as 1 for open and
 * 0 for closed.
 */
package webservices.models.output;

import io.swagger.annotations.ApiModelProperty;

public class NotifyOutputPanelOpenStateModel {
    private int mState;

    @ApiModelProperty(value = "Panel state. 1: open, 0: closed")
    public int getState(){
        return mState;
    }

    public void setState(int state){
        mState = state;
    }
    public NotifyOutputPanelOpenStateModel(){
    }
}
