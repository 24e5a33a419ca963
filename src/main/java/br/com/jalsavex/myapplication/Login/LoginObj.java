/*
 * Holds one user's login and session data in 29 private fields, each read and written only through
 * its own getter and setter pair, with no validation or side effects. Numeric fields start at 0
 * and String fields at null until a setter runs, so reading before filling returns those defaults
 * rather than failing. The object carries whatever its creator last set.
 */
package br.com.jalsavex.myapplication.Login;

public class LoginObj {

    /**
     * Fields start with a capital letter while setter parameters are lower-case, which is why each
     * setter can assign with a bare name and no this prefix; renaming a parameter to match its
     * field would turn the line into a self-assignment that silently drops the value.
     */
    private int Empresa;
    private int Colaborador;
    private String Nome;
    /**
     * Kept exactly as passed to setSenha, and getSenha hands back that same reference.
     */
    private String Senha;
    private int Dias_entrega;
    /**
     * The four float fields keep about seven significant digits, so larger amounts are rounded:
     * setting 123456.78f stores 123456.78125, since floats of that size step by 0.0078125.
     */
    private float Fatmes;
    private float Margmes;
    private float Meta_margem_dia;
    private float Meta_margem_mes;
    private int Base_dados_tipo_atualizacao;
    private int Entregador;
    /**
     * Stored as given, with no parsing or format check, and likewise Ultimo_login_online.
     */
    private String Base_dados_atualizacao;
    private String Ultimo_login_online;
    private int Funcao;
    /**
     * All ten Verifica_ fields are ints, including the two named for a date, so any date must
     * already be encoded as a number by whoever calls their setters.
     */
    private int Verifica_ultimo_cogigo_geral;
    private int Verifica_ultimo_cogigo_individual;
    private int Verifica_total_geral;
    private int Verifica_total_individual;
    private int Verifica_ultimo_cogigo_solicitacoes;
    private int Verifica_total_solicitacoes;
    private int Verifica_ultima_data_entregas_recusadas;
    private int Verifica_total_entregas_recusadas;
    private int Verifica_total_entregas_parcialmente_recusadas;
    private int Verifica_ultima_data_entregas_parcialmente_recusadas;
    private int Base_dados_atualizacao_produtos;
    private int Base_dados_atualizacao_financeira;
    private int Ip_utilizado;
    private int Desenvprod;
    private int Clienteretiracdct;

    /**
     * Getters return the field directly; for the String fields that is the stored reference
     * itself, which callers cannot alter in place because String is immutable.
     */
    public int getColaborador() {
        return Colaborador;
    }

    /**
     * Like every setter here it overwrites unconditionally, so 0 or negative values are stored as
     * given and a second call keeps only the later value.
     */
    public void setColaborador(int colaborador) {
        Colaborador = colaborador;
    }

    public int getEmpresa() {
        return Empresa;
    }

    public void setEmpresa(int empresa) {
        Empresa = empresa;
    }

    public String getNome() {
        return Nome;
    }

    /**
     * String setters accept null too, after which getNome returns null rather than an empty
     * string.
     */
    public void setNome(String nome) {
        Nome = nome;
    }

    public String getSenha() {
        return Senha;
    }

    public void setSenha(String senha) {
        Senha = senha;
    }

    public int getFuncao() {
        return Funcao;
    }

    public void setFuncao(int funcao) {
        Funcao = funcao;
    }

    public int getDias_entrega() {
        return Dias_entrega;
    }

    public void setDias_entrega(int dias_entrega) {
        Dias_entrega = dias_entrega;
    }

    public float getFatmes() {
        return Fatmes;
    }

    /**
     * Takes the value as already computed; no rounding or currency scaling happens in this class.
     */
    public void setFatmes(float fatmes) {
        Fatmes = fatmes;
    }

    public float getMargmes() {
        return Margmes;
    }

    public void setMargmes(float margmes) {
        Margmes = margmes;
    }

    public float getMeta_margem_dia() {
        return Meta_margem_dia;
    }

    public void setMeta_margem_dia(float meta_margem_dia) {
        Meta_margem_dia = meta_margem_dia;
    }

    public float getMeta_margem_mes() {
        return Meta_margem_mes;
    }

    public void setMeta_margem_mes(float meta_margem_mes) {
        Meta_margem_mes = meta_margem_mes;
    }

    public int getBase_dados_tipo_atualizacao() {
        return Base_dados_tipo_atualizacao;
    }

    public void setBase_dados_tipo_atualizacao(int base_dados_tipo_atualizacao) {
        Base_dados_tipo_atualizacao = base_dados_tipo_atualizacao;
    }

    public String getBase_dados_atualizacao() {
        return Base_dados_atualizacao;
    }

    public void setBase_dados_atualizacao(String base_dados_atualizacao) {
        Base_dados_atualizacao = base_dados_atualizacao;
    }

    public int getEntregador() {
        return Entregador;
    }

    public void setEntregador(int entregador) {
        Entregador = entregador;
    }

    public String getUltimo_login_online() {
        return Ultimo_login_online;
    }

    public void setUltimo_login_online(String ultimo_login_online) {
        Ultimo_login_online = ultimo_login_online;
    }

    public int getVerifica_ultimo_cogigo_geral() {
        return Verifica_ultimo_cogigo_geral;
    }

    public void setVerifica_ultimo_cogigo_geral(int verifica_ultimo_cogigo_geral) {
        Verifica_ultimo_cogigo_geral = verifica_ultimo_cogigo_geral;
    }

    public int getVerifica_ultimo_cogigo_individual() {
        return Verifica_ultimo_cogigo_individual;
    }

    public void setVerifica_ultimo_cogigo_individual(int verifica_ultimo_cogigo_individual) {
        Verifica_ultimo_cogigo_individual = verifica_ultimo_cogigo_individual;
    }

    public int getVerifica_total_geral() {
        return Verifica_total_geral;
    }

    public void setVerifica_total_geral(int verifica_total_geral) {
        Verifica_total_geral = verifica_total_geral;
    }

    public int getVerifica_total_individual() {
        return Verifica_total_individual;
    }

    public void setVerifica_total_individual(int verifica_total_individual) {
        Verifica_total_individual = verifica_total_individual;
    }

    public int getVerifica_ultimo_cogigo_solicitacoes() {
        return Verifica_ultimo_cogigo_solicitacoes;
    }

    public void setVerifica_ultimo_cogigo_solicitacoes(int verifica_ultimo_cogigo_solicitacoes) {
        Verifica_ultimo_cogigo_solicitacoes = verifica_ultimo_cogigo_solicitacoes;
    }

    public int getVerifica_total_solicitacoes() {
        return Verifica_total_solicitacoes;
    }

    public void setVerifica_total_solicitacoes(int verifica_total_solicitacoes) {
        Verifica_total_solicitacoes = verifica_total_solicitacoes;
    }

    /**
     * Returns the int exactly as set, or 0 if it was never set.
     */
    public int getVerifica_ultima_data_entregas_recusadas() {
        return Verifica_ultima_data_entregas_recusadas;
    }

    public void setVerifica_ultima_data_entregas_recusadas(int verifica_ultima_data_entregas_recusadas) {
        Verifica_ultima_data_entregas_recusadas = verifica_ultima_data_entregas_recusadas;
    }

    public int getVerifica_total_entregas_recusadas() {
        return Verifica_total_entregas_recusadas;
    }

    public void setVerifica_total_entregas_recusadas(int verifica_total_entregas_recusadas) {
        Verifica_total_entregas_recusadas = verifica_total_entregas_recusadas;
    }

    public int getVerifica_total_entregas_parcialmente_recusadas() {
        return Verifica_total_entregas_parcialmente_recusadas;
    }

    public void setVerifica_total_entregas_parcialmente_recusadas(int verifica_total_entregas_parcialmente_recusadas) {
        Verifica_total_entregas_parcialmente_recusadas = verifica_total_entregas_parcialmente_recusadas;
    }

    public int getVerifica_ultima_data_entregas_parcialmente_recusadas() {
        return Verifica_ultima_data_entregas_parcialmente_recusadas;
    }

    public void setVerifica_ultima_data_entregas_parcialmente_recusadas(int verifica_ultima_data_entregas_parcialmente_recusadas) {
        Verifica_ultima_data_entregas_parcialmente_recusadas = verifica_ultima_data_entregas_parcialmente_recusadas;
    }

    public int getBase_dados_atualizacao_produtos() {
        return Base_dados_atualizacao_produtos;
    }

    public void setBase_dados_atualizacao_produtos(int base_dados_atualizacao_produtos) {
        Base_dados_atualizacao_produtos = base_dados_atualizacao_produtos;
    }

    public int getBase_dados_atualizacao_financeira() {
        return Base_dados_atualizacao_financeira;
    }

    public void setBase_dados_atualizacao_financeira(int base_dados_atualizacao_financeira) {
        Base_dados_atualizacao_financeira = base_dados_atualizacao_financeira;
    }

    /**
     * Held as an int, unlike the String ip_conexao that the order lookup classes receive, so one
     * cannot be passed as the other without conversion.
     */
    public int getIp_utilizado() {
        return Ip_utilizado;
    }

    public void setIp_utilizado(int ip_utilizado) {
        Ip_utilizado = ip_utilizado;
    }

    public int getDesenvprod() {
        return Desenvprod;
    }

    public void setDesenvprod(int desenvprod) {
        Desenvprod = desenvprod;
    }

    public int getClienteretiracdct() {
        return Clienteretiracdct;
    }

    /**
     * Adding a field means adding both its getter and setter, since the fields are private and the
     * class exposes them only through these pairs.
     */
    public void setClienteretiracdct(int clienteretiracdct) {
        Clienteretiracdct = clienteretiracdct;
    }
}
