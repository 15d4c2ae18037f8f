/*
 * Form bean holding a codes array, a values array and a declaration id, with Lombok-generated
 * accessors and constructors.
 */
package com.eltador.forms;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PreliquidationForm{
	private String codes[];
	private double values[];
	private Long declarationId;
}
