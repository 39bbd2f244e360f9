package com.main.state;

/**
 * Carries no fields, yet AppState recreates one on every reset.
 */
public class EmptyConfig {
	
	public EmptyConfig() {
		super();
	}
}
