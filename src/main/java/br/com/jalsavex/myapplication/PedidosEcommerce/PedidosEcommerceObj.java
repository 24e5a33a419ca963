/*
 * Plain holder for one order row, filled by PedidosEcommerce.Consultar with 0 or empty-string
 * defaults.
 */
package br.com.jalsavex.myapplication.PedidosEcommerce;

public class PedidosEcommerceObj {
        public int Cliente;
        public String NomeCliente;
        public int Pedido;
        public String DataPedido;
        public String DataEntrega;
        public float ValorTotal;
}
