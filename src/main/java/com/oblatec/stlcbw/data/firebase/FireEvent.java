/*
 * An empty Lombok data class with no fields and only a no-argument constructor.
 */
package com.oblatec.stlcbw.data.firebase;

import lombok.Data;

@Data
public class FireEvent {

    public FireEvent() {
    }
}
