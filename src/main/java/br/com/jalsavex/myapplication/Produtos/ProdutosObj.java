/*
 * Carries one product's data in private fields behind plain accessors, with no logic, validation
 * or derived values. A value passed to a setter comes back unchanged from its getter. Whole
 * numbers are int, fractional amounts are float, and the rest, including the EAN codes and two
 * quantity fields, is held as String.
 */
package br.com.jalsavex.myapplication.Produtos;

public class ProdutosObj {
    /**
     * Unset int fields read as 0, so a zero Codigo cannot be told apart from a record whose code
     * was never filled.
     */
    private int Codigo;
    private int Abridor;
    private int Condabridor;
    private int Matricula;
    /**
     * String fields start as null and their getters return null until a setter runs, so code that
     * shows or compares them must handle null.
     */
    private String Nome_ecommerce;
    private String Unidade_de_venda;
    /**
     * A float keeps about seven significant digits. A value such as 123456.78 is stored as exactly
     * 123456.78125, so sums or comparisons of these fields can drift in the last places.
     */
    private float Saldo;
    private float Custo;
    private float Custoreal;
    /**
     * Each Pauta field is an independent float set on its own, and nothing keeps them in step with
     * Pautabase or with each other.
     */
    private float Pauta1;
    private float Pauta11;
    private float Pautabase;
    /**
     * Stored as a plain int with no range check, so whatever number a caller passes is kept.
     */
    private int Vendacaixa;
    private String Um_mensurada_em;
    /**
     * Unlike the float quantities further down, this quantity is text and is never parsed here, so
     * a value such as "12" must be converted by the caller before arithmetic.
     */
    private String Qtde_da_um;
    private String Cf_mensurada_em;
    private String Qtde_da_cf;
    private String Caixa_fechada;
    private String Estado;
    private String Caracteristicas;
    private String Previsao_entrega;
    private String Marca;
    private float Pauta5;
    private float Pauta6;
    private float Pauta7;
    private float Pauta8;
    private float Pauta9;
    private int Grupo_pauta;
    private int Produto_novo;
    /**
     * Held as text, a code keeps its leading zeros, where "0012345678905" would become 12345678905
     * as a number. A 13-digit value would also exceed int's maximum of 2147483647.
     */
    private String Codigo_ean_prim;
    private String Codigo_ean;
    /**
     * As an int, a code given with a leading zero loses it, so "0100100" comes back as 100100.
     */
    private int Cest;
    private int Prazo_validade;
    /**
     * The dimensions, Empilham_max and Qtde_por_palete are floats, and the class records no unit
     * for them.
     */
    private float Largura;
    private float Profundidade;
    private float Altura;
    private float Empilham_max;
    private float Qtde_por_palete;
    private String Unidade_minima;
    private int Precofixo;
    private int Colaborador;
    private int Empresa;

    /**
     * Accessors read and write the fields directly, with no copying, side effects or
     * synchronization, so one instance shared between threads needs outside locking.
     */
    public int getCodigo() { return Codigo; }
    public void setCodigo(int codigo) { Codigo = codigo; }
    public int getAbridor() { return Abridor; }
    public void setAbridor(int abridor) { Abridor = abridor; }
    public int getCondabridor() { return Condabridor; }
    public void setCondabridor(int condabridor) { Condabridor = condabridor; }
    public int getMatricula() { return Matricula; }
    public void setMatricula(int matricula) { Matricula = matricula; }
    public String getNome_ecommerce() { return Nome_ecommerce; }
    public void setNome_ecommerce(String nome_ecommerce) { Nome_ecommerce = nome_ecommerce; }
    public String getUnidade_de_venda() { return Unidade_de_venda; }
    public void setUnidade_de_venda(String unidade_de_venda) { Unidade_de_venda = unidade_de_venda; }
    public float getSaldo() { return Saldo; }
    public void setSaldo(float saldo) { Saldo = saldo; }
    public float getCusto() { return Custo; }
    public void setCusto(float custo) { Custo = custo; }
    public float getCustoreal() { return Custoreal; }
    public void setCustoreal(float custoreal) { Custoreal = custoreal; }
    public float getPauta1() { return Pauta1; }
    public void setPauta1(float pauta1) { Pauta1 = pauta1; }
    public float getPauta11() { return Pauta11; }
    public void setPauta11(float pauta11) { Pauta11 = pauta11; }
    public float getPautabase() { return Pautabase; }
    public void setPautabase(float pautabase) { Pautabase = pautabase; }
    public int getVendacaixa() { return Vendacaixa; }
    public void setVendacaixa(int vendacaixa) { Vendacaixa = vendacaixa; }
    public String getUm_mensurada_em() { return Um_mensurada_em; }
    public void setUm_mensurada_em(String um_mensurada_em) { Um_mensurada_em = um_mensurada_em; }
    public String getQtde_da_um() { return Qtde_da_um; }
    public void setQtde_da_um(String qtde_da_um) { Qtde_da_um = qtde_da_um; }
    public String getCf_mensurada_em() { return Cf_mensurada_em; }
    public void setCf_mensurada_em(String cf_mensurada_em) { Cf_mensurada_em = cf_mensurada_em; }
    public String getQtde_da_cf() { return Qtde_da_cf; }
    public void setQtde_da_cf(String qtde_da_cf) { Qtde_da_cf = qtde_da_cf; }
    public String getCaixa_fechada() { return Caixa_fechada; }
    public void setCaixa_fechada(String caixa_fechada) { Caixa_fechada = caixa_fechada; }
    public String getEstado() { return Estado; }
    public void setEstado(String estado) { Estado = estado; }
    public String getCaracteristicas() { return Caracteristicas; }
    public void setCaracteristicas(String caracteristicas) { Caracteristicas = caracteristicas; }
    public String getPrevisao_entrega() { return Previsao_entrega; }
    public void setPrevisao_entrega(String previsao_entrega) { Previsao_entrega = previsao_entrega; }
    public String getMarca() { return Marca; }
    public void setMarca(String marca) { Marca = marca; }
    public float getPauta5() { return Pauta5; }
    public void setPauta5(float pauta5) { Pauta5 = pauta5; }
    public float getPauta6() { return Pauta6; }
    public void setPauta6(float pauta6) { Pauta6 = pauta6; }
    public float getPauta7() { return Pauta7; }
    public void setPauta7(float pauta7) { Pauta7 = pauta7; }
    public float getPauta8() { return Pauta8; }
    public void setPauta8(float pauta8) { Pauta8 = pauta8; }
    public float getPauta9() { return Pauta9; }
    public void setPauta9(float pauta9) { Pauta9 = pauta9; }
    public int getGrupo_pauta() { return Grupo_pauta; }
    public void setGrupo_pauta(int grupo_pauta) { Grupo_pauta = grupo_pauta; }
    public int getProduto_novo() { return Produto_novo; }
    public void setProduto_novo(int produto_novo) { Produto_novo = produto_novo; }
    public String getCodigo_ean_prim() { return Codigo_ean_prim; }
    public void setCodigo_ean_prim(String codigo_ean_prim) { Codigo_ean_prim = codigo_ean_prim; }
    public String getCodigo_ean() { return Codigo_ean; }
    public void setCodigo_ean(String codigo_ean) { Codigo_ean = codigo_ean; }
    public int getCest() { return Cest; }
    public void setCest(int cest) { Cest = cest; }
    public int getPrazo_validade() { return Prazo_validade; }
    public void setPrazo_validade(int prazo_validade) { Prazo_validade = prazo_validade; }
    public float getLargura() { return Largura; }
    public void setLargura(float largura) { Largura = largura; }
    public float getProfundidade() { return Profundidade; }
    public void setProfundidade(float profundidade) { Profundidade = profundidade; }
    public float getAltura() { return Altura; }
    public void setAltura(float altura) { Altura = altura; }
    public float getEmpilham_max() { return Empilham_max; }
    public void setEmpilham_max(float empilham_max) { Empilham_max = empilham_max; }
    public float getQtde_por_palete() { return Qtde_por_palete; }
    public void setQtde_por_palete(float qtde_por_palete) { Qtde_por_palete = qtde_por_palete; }
    public String getUnidade_minima() { return Unidade_minima; }
    public void setUnidade_minima(String unidade_minima) { Unidade_minima = unidade_minima; }
    public int getPrecofixo() { return Precofixo; }
    public void setPrecofixo(int precofixo) { Precofixo = precofixo; }
    /**
     * No method here assigns Colaborador or Empresa, so through this class's own methods they keep
     * their default of 0.
     */
    public int getColaborador() { return Colaborador; }
    public int getEmpresa() { return Empresa; }
}
