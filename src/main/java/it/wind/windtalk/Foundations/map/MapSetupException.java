package it.wind.windtalk.Foundations.map;

/**
 * Questa classe definisce un eccezione che deve essere gestita durante l'operazione di setUpMap
 * della classe {@link Map}
 */
public class MapSetupException extends Exception {
}
