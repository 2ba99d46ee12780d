/*
 * Pairs a boolean status flag with a SpeedResultDetail payload.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;

public class SpeedResult implements Serializable {

    public boolean status;
    public SpeedResultDetail result;
}
