/*
 * Strips accents by splitting each letter into its base and combining marks with NFD and then
 * deleting the marks, so "Conceição" becomes "Conceicao".
 */
package br.com.jalsavex.myapplication;

import java.text.Normalizer;

public class RemoverAcentos {
    public static String remover(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
