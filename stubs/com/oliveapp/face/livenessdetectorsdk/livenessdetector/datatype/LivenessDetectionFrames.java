/* Stand-in for the oliveapp face-liveness SDK: the frames kept from one liveness check. */
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectionFrames {
    public byte[] verificationData;
}
