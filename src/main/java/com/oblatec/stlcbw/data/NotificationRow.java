/*
 * Plain id-and-text pair with Lombok-generated constructors, accessors, equals and hashCode.
 */
package com.oblatec.stlcbw.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NotificationRow {

    private String id;
    private String text;

}
