/*
 * Abstract factory whose concrete implementation supplies the InspManager.
 */
package com.cyteto.status.data.inspection;

public abstract class InspImpl {

    public static InspImpl getInstance() {

        return null;

    }


    public abstract InspManager createManager();

}
