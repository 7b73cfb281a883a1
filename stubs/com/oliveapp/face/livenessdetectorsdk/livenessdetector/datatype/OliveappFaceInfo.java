/* Stand-in for the oliveapp face-liveness SDK: face scores of a liveness check (the app only passes it on). */
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class OliveappFaceInfo {
}
