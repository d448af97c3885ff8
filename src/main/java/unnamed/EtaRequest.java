package unnamed;

/**
 * A directions request sent to learn the time to arrival; the UI queue hands it to requestEta.
 */
public interface EtaRequest {
}
