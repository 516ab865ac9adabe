/*
 * Holds one measurement: an integer valor with its unit in tipo, a description, and minimo and
 * maximo bounds; Serializable so it can travel in a Bundle.
 */
package com.zenreza.calculadorasimetria.domain;

import java.io.Serializable;

public class MedidaVO implements Serializable {
	/**
	 * Unit texts that the grid adapter appends directly after valor, with no space.
	 */
	public static final String TIPO_KG = "kg";
	public static final String TIPO_RP = "repetições";
	public static final String TIPO_CM = "cm";

	public String id;
	public int valor;
	public String descricao;
	public String tipo;
	public int minimo;
	public int maximo;
	public int pcCalc;
	public int valorCalc;

	/**
	 * pcCalc and valorCalc are not set here and start at 0.
	 */
	public MedidaVO(String id, int valor, String descricao, String tipo, int minimo, int maximo) {
		this.id = id;
		this.valor = valor;
		this.descricao = descricao;
		this.tipo = tipo;
		this.minimo = minimo;
		this.maximo = maximo;
	}
}
