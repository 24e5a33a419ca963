/*
 * Wraps a remote SOAP 1.1 web service in one Java method per remote operation; each method builds
 * a request, sends it over HTTP and hands the raw reply back to its caller. Every public method
 * first passes its configuracao string to getVariables, which rewrites the shared fields IP,
 * NAMESPACE, SOAP_ACTION and SOAP_ADDRESS. The method then names the operation, adds its arguments
 * as request properties, attaches an Authorization/Token header carrying the Token field, and
 * sends the envelope through a fresh HttpTransportSE with TIMEOUT. The reply comes back in one of
 * three shapes: a SoapObject, an Integer parsed from the reply's text, or that text itself. Any
 * exception during the call leaves the method's preset fallback value in place.
 */
package br.com.jalsavex.myapplication;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebService {

    // configuracao: "<servidor>-<ip primario>-<ip secundario>"; servidor "0" usa o primario
    private void getVariables(String configuracao) {
        // Splitting on '-' puts the server selector at index 0 and the two hosts at indexes 1 and
        // 2, so a host part cannot itself contain '-'. Selector "0" needs at least two parts and
        // any other selector needs three. With fewer parts an ArrayIndexOutOfBoundsException is
        // thrown here, before any caller's try block, so it reaches whoever called the public
        // method.
        String[] variaveis = configuracao.split("-");
        // Only the exact text "0" after trimming picks the primary host; any other selector, such
        // as "1", "00" or an empty part, takes the secondary branch. Example: " 0 - A - B " splits
        // into " 0 ", " A ", " B ", and trimming gives "0", so IP becomes "A".
        if (variaveis[0].trim().equals("0")) {
            IP = variaveis[1].trim();
            NAMESPACE = "http://" + IP + "/webservice/";
            SOAP_ACTION = NAMESPACE;
            SOAP_ADDRESS = SOAP_ACTION + "sos-sql-server-novo.asmx";
        } else {
            // With "1-A-B" this branch reads the third part, so IP is "B" and the endpoint ends in
            // "sos-sql-server-secundario-novo.asmx". That is a different service file on a
            // different host, while the operation names and namespace pattern stay the same.
            IP = variaveis[2].trim();
            NAMESPACE = "http://" + IP + "/webservice/";
            SOAP_ACTION = NAMESPACE;
            SOAP_ADDRESS = SOAP_ACTION + "sos-sql-server-secundario-novo.asmx";
        }
    }

    /**
     * Full endpoint URL handed to HttpTransportSE; only getVariables assigns it, so it stays null
     * on a new instance until the first public call.
     */
    private String SOAP_ADDRESS;
    /**
     * Host taken from the last configuracao processed; public, so code outside the class can read
     * which host the most recent call was aimed at.
     */
    public  String IP;
    /**
     * Timeout in milliseconds given to every HttpTransportSE; 300000 ms is 300 seconds, so a slow
     * or silent host can hold the calling thread that long before the catch path returns the
     * fallback.
     */
    private Integer TIMEOUT = 300000;
    /**
     * Prefix of the SOAPAction header; each method appends its operation name to it, so it must
     * end with "/" as getVariables builds it.
     */
    private String SOAP_ACTION;
    /**
     * Namespace of the request element and of the Authorization and Token header elements; the
     * server binds both body and header by this namespace.
     */
    private String NAMESPACE;
    /**
     * Text written inside the Token header element of every request; the same value goes to the
     * primary and the secondary host.
     */
    private String Token = "YOUR_API_TOKEN";

    /**
     * Sends colaborador and senha to the Login operation and returns the reply body as a
     * SoapObject. The result is null when the transport fails, the server answers with a fault, or
     * the reply is a plain value rather than a structure.
     */
    public SoapObject Login(Integer colaborador, String senha, String configuracao) {
        // This must run before the request is built, because the NAMESPACE read on the following
        // lines is the value just computed. In the reverse order the request would carry the
        // previous call's namespace, or null on a new instance.
        getVariables(configuracao);

        // The operation name is used twice: as the request element name and as the suffix of the
        // SOAPAction. Both must match the remote operation exactly, including case.
        String metodo = "Login";
        // Fallback returned whenever any step inside the try block throws.
        SoapObject rawResponse = null;

        // Request element <Login> in NAMESPACE; properties added below become its child elements
        // in insertion order.
        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("senha", senha);

        // SOAP 1.1 envelope; setting dotNet makes ksoap2 follow the encoding conventions of .NET
        // services, which the .asmx endpoint relies on to bind parameters by name.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        // The header is a one-element array holding <Authorization> with a single <Token> child
        // whose text is the Token field, both qualified with NAMESPACE.
        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        // headerOut must be set before the call; ksoap2 writes these elements into the soap:Header
        // of the outgoing envelope.
        envelope.headerOut = header;
        // The request becomes the only child of the soap:Body.
        envelope.setOutputSoapObject(request);

        // A new transport per call, bound to the SOAP_ADDRESS computed by getVariables and to
        // TIMEOUT; no connection object is kept between calls.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            // getResponse throws SoapFault when the body is a fault. The cast throws
            // ClassCastException when the server returns a primitive rather than a structure. Both
            // cases end in the catch, so null is returned.
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            // The message is read and discarded, so the caller sees only the fallback. Network
            // errors, faults, timeouts and cast failures are indistinguishable from one another.
            e.getMessage();
        }

        return rawResponse;
    }

    public SoapObject Clientes(Integer colaborador, Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "Clientes";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and cliente, in that order, to ClientesFormasPagamento and
     * returns the reply structure. Returns null when the call throws, so a null result covers both
     * unreachable hosts and fault replies.
     */
    public SoapObject ClientesFormasPagamento(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ClientesFormasPagamento";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Same two properties as Clientes (colaborador, empresa) but aimed at the
     * ClientesFaturasAberto operation. Only the operation name differs, so the server tells the
     * two calls apart solely by the SOAPAction suffix and the request element name.
     */
    public SoapObject ClientesFaturasAberto(Integer colaborador, Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "ClientesFaturasAberto";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    public SoapObject ProdutosHistorico(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ProdutosHistorico";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and cliente to ProdutosSegmento, the same property set as
     * ProdutosHistorico. The reply structure is returned unchanged for the caller to read, or null
     * when any step throws.
     */
    public SoapObject ProdutosSegmento(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ProdutosSegmento";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Adds produto as a fourth property after colaborador, empresa and cliente, and calls
     * ProdutosCaixas. Returns the reply as a SoapObject, with null covering transport errors,
     * faults and primitive replies alike.
     */
    public SoapObject ProdutosCaixas(Integer colaborador, Integer empresa, Integer cliente, Integer produto, String configuracao) {
        getVariables(configuracao);

        String metodo = "ProdutosCaixas";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("produto", produto);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends only colaborador and empresa to ProdutosCategorias; no cliente is involved. Returns
     * the reply structure, or null if anything in the exchange throws.
     */
    public SoapObject ProdutosCategorias(Integer colaborador, Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "ProdutosCategorias";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends five properties to CaixasVerificar. caixas and dataEntrega travel as plain strings, so
     * their format is whatever the caller encodes; dataEntrega goes out under the name
     * data_entrega. Returns the reply structure, or null on failure.
     */
    public SoapObject CaixasVerificar(Integer colaborador, Integer empresa, Integer cliente, String caixas, String dataEntrega, String configuracao) {
        getVariables(configuracao);

        String metodo = "CaixasVerificar";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("caixas", caixas);
        request.addProperty("data_entrega", dataEntrega);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and produto to the Produtos operation and returns the reply
     * structure. Any exception, including a ClassCastException from a primitive reply, yields
     * null.
     */
    public SoapObject Produtos(Integer colaborador, Integer empresa, Integer produto, String configuracao) {
        getVariables(configuracao);

        String metodo = "Produtos";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("produto", produto);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Same three properties as Produtos, sent to ProdutosPrecos; only the operation name changes
     * between the two. Returns the reply structure, or null on failure.
     */
    public SoapObject ProdutosPrecos(Integer colaborador, Integer empresa, Integer produto, String configuracao) {
        getVariables(configuracao);

        String metodo = "ProdutosPrecos";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("produto", produto);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and the produtos string to PedidoVerificaEstoque. The string is
     * passed through as-is, so any list encoding inside it is agreed between caller and server.
     * Returns the reply structure, or null.
     */
    public SoapObject PedidoVerificaEstoque(Integer colaborador, Integer empresa, String produtos, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidoVerificaEstoque";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("produtos", produtos);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends nineteen properties to PedidoEnviar and returns the reply text parsed as an int.
     * Camel-case parameters go out under snake_case names, for example formaPagamento as
     * forma_pagamento and reenvioPedido as reenvio_pedido. The remote operation binds by these
     * names, so renaming one breaks that field silently.
     */
    public Integer PedidoEnviar(Integer colaborador, Integer empresa, Integer cliente, Integer formaPagamento, String dataEntrega, Integer formaEntrega, Integer turnoEntrega, String taxaEntrega, String obsInterna, int tipo, String pedidoCompra, String agendamentoHorario, String produtos, Integer autorizado, Integer limiteExtraUtilizado, String latitude, String longitude, Boolean reenvioPedido, String retorno, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidoEnviar";
        // 0 is the fallback, so a returned 0 means either that the server answered 0 or that the
        // call failed in any way.
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("forma_pagamento", formaPagamento);
        request.addProperty("data_entrega", dataEntrega);
        request.addProperty("forma_entrega", formaEntrega);
        request.addProperty("turno_entrega", turnoEntrega);
        request.addProperty("taxa_entrega", taxaEntrega);
        request.addProperty("obs_interna", obsInterna);
        // tipo is a primitive int, so it is always present in the request, unlike the Integer
        // properties that callers may pass as null.
        request.addProperty("tipo", tipo);
        request.addProperty("pedido_compra", pedidoCompra);
        request.addProperty("agendamento_horario", agendamentoHorario);
        request.addProperty("produtos", produtos);
        request.addProperty("autorizado", autorizado);
        request.addProperty("limite_extra_utilizado", limiteExtraUtilizado);
        request.addProperty("latitude", latitude);
        request.addProperty("longitude", longitude);
        // The Boolean is added as an object property, letting ksoap2 serialize it as a boolean
        // element rather than as text the caller formats.
        request.addProperty("reenvio_pedido", reenvioPedido);
        request.addProperty("retorno", retorno);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            // The reply text is parsed as a decimal int. "12" gives 12, while "", "12.0" or a
            // structure's text throw NumberFormatException, and a null response throws
            // NullPointerException; all of these leave 0.
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Calls MotivosJustificar with no arguments beyond configuracao. The request body is an empty
     * <MotivosJustificar> element, and the header Token still goes along. Returns the reply
     * structure, or null.
     */
    public SoapObject MotivosJustificar(String configuracao) {
        getVariables(configuracao);

        String metodo = "MotivosJustificar";
        SoapObject rawResponse = null;

        // No properties are added, so the request element has no children.
        SoapObject request = new SoapObject(NAMESPACE, metodo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa, cliente, motivo, observacoes, latitude and longitude to
     * JustificativaEnviar. Coordinates travel as strings exactly as the caller formats them.
     * Returns the reply text parsed as an int, or 0 when the call throws or the text is not an
     * integer.
     */
    public Integer JustificativaEnviar(Integer colaborador, Integer empresa, Integer cliente, Integer motivo, String observacoes, String latitude, String longitude, String configuracao) {
        getVariables(configuracao);

        String metodo = "JustificativaEnviar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("motivo", motivo);
        request.addProperty("observacoes", observacoes);
        request.addProperty("latitude", latitude);
        request.addProperty("longitude", longitude);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and cliente to VerificaLocalizacaoCliente and returns the reply
     * structure, or null on failure. It pairs with AtualizaLocalizacaoCliente below, which sends
     * the same three identifiers plus latitude and longitude.
     */
    public SoapObject VerificaLocalizacaoCliente(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaLocalizacaoCliente";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends the three identifiers plus latitude and longitude strings to
     * AtualizaLocalizacaoCliente and parses the reply as an int. For example, a reply text "1"
     * gives 1, while a failure gives 0, which is also what a server answer of "0" gives.
     */
    public Integer AtualizaLocalizacaoCliente(Integer colaborador, Integer empresa, Integer cliente, String latitude, String longitude, String configuracao) {
        getVariables(configuracao);

        String metodo = "AtualizaLocalizacaoCliente";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("latitude", latitude);
        request.addProperty("longitude", longitude);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends dia, hora and minutos as three separate Integer properties after colaborador, empresa
     * and cliente, so no date or time formatting happens here. Returns the reply parsed as an int,
     * with 0 on any failure.
     */
    public Integer Agendar(Integer colaborador, Integer empresa, Integer cliente, Integer dia, Integer hora, Integer minutos, String configuracao) {
        getVariables(configuracao);

        String metodo = "Agendar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("dia", dia);
        request.addProperty("hora", hora);
        request.addProperty("minutos", minutos);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa, pedido and cliente to PedidoAlterar; pedido precedes cliente in
     * the request, unlike the argument order elsewhere. Returns the reply text parsed as an int,
     * or 0.
     */
    public Integer PedidoAlterar(Integer colaborador, Integer empresa, Integer pedido, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidoAlterar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("pedido", pedido);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Identical request shape to PedidoAlterar, sent to the PedidoAlterarSomenteAdicao operation;
     * only the SOAPAction suffix and element name differ. Returns the parsed int, or 0 on failure.
     */
    public Integer PedidoAlterarSomenteAdicao(Integer colaborador, Integer empresa, Integer pedido, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidoAlterarSomenteAdicao";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("pedido", pedido);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Calls VerificaIps with an empty request body. Which host is asked still depends on
     * configuracao, so a failing primary host shows up as a null result and not as an exception.
     * Returns the reply structure.
     */
    public SoapObject VerificaIps(String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaIps";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, funcao and versaoAtual (as versao_atual) to AppsVerificaVersaoELog.
     * Returns the reply parsed as an int, so a numeric text such as "3" gives 3 and anything
     * unparsable or any failure gives 0.
     */
    public Integer AppsVerificaVersaoELog(Integer colaborador, Integer funcao, String versaoAtual, String configuracao) {
        getVariables(configuracao);

        String metodo = "AppsVerificaVersaoELog";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("funcao", funcao);
        request.addProperty("versao_atual", versaoAtual);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and funcao to AppsVerificaUltimaVersao and returns the reply structure
     * rather than a number, or null if any step throws.
     */
    public SoapObject AppsVerificaUltimaVersao(Integer colaborador, Integer funcao, String configuracao) {
        getVariables(configuracao);

        String metodo = "AppsVerificaUltimaVersao";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("funcao", funcao);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador plus the strings tipo, solicitacao and identificador to SolicitacaoEnviar.
     * Returns the reply text parsed as an int; 0 stands for both a server zero and any failure.
     */
    public Integer SolicitacaoEnviar(Integer colaborador, String tipo, String solicitacao, String identificador, String configuracao) {
        getVariables(configuracao);

        String metodo = "SolicitacaoEnviar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("tipo", tipo);
        request.addProperty("solicitacao", solicitacao);
        request.addProperty("identificador", identificador);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends only colaborador to Solicitacoes and returns the reply structure, or null.
     * VerificaSolicitacoes further down sends colaborador with ultimo_codigo_recebido instead.
     */
    public SoapObject Solicitacoes(Integer colaborador, String configuracao) {
        getVariables(configuracao);

        String metodo = "Solicitacoes";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends thirty-three properties to ClientesCadastrar, every field as a string except the
     * identifiers and segmento. Each camel-case argument is renamed to its snake_case property,
     * for example socioCpf to socio_cpf. Returns the reply parsed as an int, or 0 on failure.
     */
    public Integer ClientesCadastrar(Integer colaborador, Integer empresa, String tipoCadastro, int segmento, String tratamentoFantasia, String nomeRazaoSocial, String cnpj, String ie, String rua, String numero, String complemento, String cidade, String bairro, String estado, String cep, String socio, String socioCpf, String cpf, String rg, String contatoNotaFiscal, String telefoneCelular, String whatsapp, String dataNascimento, String contatoCompras, String contatoComprasCelularWhatsapp, String contatoFinanceiro, String contatoFinanceiroCelularWhatsapp, String email, String site, String horarioEntrega, String formaPagamento, String prazoSolicitado, String observacoes, String configuracao) {
        getVariables(configuracao);

        String metodo = "ClientesCadastrar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        // segmento is added before tipo_cadastro although the parameter list has them the other
        // way round; the element order in the request follows these lines, not the signature.
        request.addProperty("segmento", segmento);
        request.addProperty("tipo_cadastro", tipoCadastro);
        request.addProperty("tratamento_fantasia", tratamentoFantasia);
        request.addProperty("nome_razao_social", nomeRazaoSocial);
        request.addProperty("cnpj", cnpj);
        request.addProperty("ie", ie);
        request.addProperty("rua", rua);
        request.addProperty("numero", numero);
        request.addProperty("complemento", complemento);
        request.addProperty("cidade", cidade);
        request.addProperty("bairro", bairro);
        request.addProperty("estado", estado);
        request.addProperty("cep", cep);
        request.addProperty("socio", socio);
        request.addProperty("socio_cpf", socioCpf);
        request.addProperty("cpf", cpf);
        request.addProperty("rg", rg);
        request.addProperty("contato_nota_fiscal", contatoNotaFiscal);
        request.addProperty("telefone_celular", telefoneCelular);
        request.addProperty("whatsapp", whatsapp);
        request.addProperty("data_nascimento", dataNascimento);
        request.addProperty("contato_compras", contatoCompras);
        request.addProperty("contato_compras_celular_whatsapp", contatoComprasCelularWhatsapp);
        request.addProperty("contato_financeiro", contatoFinanceiro);
        request.addProperty("contato_financeiro_celular_whatsapp", contatoFinanceiroCelularWhatsapp);
        request.addProperty("email", email);
        request.addProperty("site", site);
        request.addProperty("horario_entrega", horarioEntrega);
        request.addProperty("forma_pagamento", formaPagamento);
        request.addProperty("prazo_solicitado", prazoSolicitado);
        request.addProperty("observacoes", observacoes);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and cliente to ClienteContatos and returns the reply as text, not
     * as a structure. The empty-string fallback lets the caller test for failure with isEmpty, but
     * an empty server reply looks the same.
     */
    public String ClienteContatos(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ClienteContatos";
        String rawResponse = "";

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            // For a primitive reply toString gives its text. For a structured reply it gives
            // ksoap2's toString rendering of the SoapObject, not XML, so callers parsing the text
            // must expect the form the server actually sends.
            rawResponse = envelope.getResponse().toString();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and cliente to RastrearEntregas and returns the reply's text, or
     * "" when any step throws, the same shape and fallback as ClienteContatos.
     */
    public String RastrearEntregas(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "RastrearEntregas";
        String rawResponse = "";

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = envelope.getResponse().toString();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and empresa and returns the reply's text, or "" on failure.
     */
    public String ResultadosDeHoje(Integer colaborador, Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "ResultadosDeHoje2";
        String rawResponse = "";

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = envelope.getResponse().toString();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and empresa to PedidosParaAlteracao and returns the reply structure, or
     * null. PedidosParaAlteracaoProdutos below takes one pedido from such a list and returns text
     * instead of a structure.
     */
    public SoapObject PedidosParaAlteracao(Integer colaborador, Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidosParaAlteracao";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and pedido to PedidosParaAlteracaoProdutos and returns the
     * reply's text form, or "" when the call throws.
     */
    public String PedidosParaAlteracaoProdutos(Integer colaborador, Integer empresa, Integer pedido, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidosParaAlteracaoProdutos";
        String rawResponse = "";

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("pedido", pedido);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = envelope.getResponse().toString();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and cliente to VerificaPedidoEnviadoHoje and returns the reply
     * parsed as an Integer.
     */
    public Integer VerificaPedidoEnviadoHoje(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaPedidoEnviadoHoje";
        // Unlike the other numeric calls, the fallback is -1. A server answer of 0 therefore stays
        // distinguishable from a failed call, which returns -1.
        Integer rawResponse = -1;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            // Integer.valueOf parses like parseInt but boxes the result; "0" gives 0, "2" gives 2,
            // and unparsable text throws and keeps -1.
            rawResponse = Integer.valueOf(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends empresa and ultimoCodigoRecebido (as ultimo_codigo_recebido) to VerificaMensagemGeral,
     * with no colaborador. Returns the reply structure, or null on any exception.
     */
    public SoapObject VerificaMensagemGeral(Integer empresa, Integer ultimoCodigoRecebido, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaMensagemGeral";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("empresa", empresa);
        request.addProperty("ultimo_codigo_recebido", ultimoCodigoRecebido);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends only empresa to MensagemGeral and returns the reply structure, or null. Compared with
     * VerificaMensagemGeral, the request lacks ultimo_codigo_recebido.
     */
    public SoapObject MensagemGeral(Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "MensagemGeral";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and ultimoCodigoRecebido to VerificaMensagemIndividual, the
     * per-colaborador counterpart of VerificaMensagemGeral. Returns the reply structure, or null.
     */
    public SoapObject VerificaMensagemIndividual(Integer colaborador, Integer empresa, Integer ultimoCodigoRecebido, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaMensagemIndividual";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("ultimo_codigo_recebido", ultimoCodigoRecebido);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and empresa to MensagemIndividual and returns the reply structure, or null
     * on failure.
     */
    public SoapObject MensagemIndividual(Integer colaborador, Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "MensagemIndividual";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and pedido to Compras and returns the reply structure, or null if
     * anything in the exchange throws.
     */
    public SoapObject Compras(Integer colaborador, Integer empresa, Integer pedido, String configuracao) {
        getVariables(configuracao);

        String metodo = "Compras";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("pedido", pedido);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Same three properties as Compras, aimed at ComprasItens; only the operation name separates
     * the two requests on the wire.
     */
    public SoapObject ComprasItens(Integer colaborador, Integer empresa, Integer pedido, String configuracao) {
        getVariables(configuracao);

        String metodo = "ComprasItens";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("pedido", pedido);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa, pedido, matricula, peso and validade to ComprasPesagensEnviar.
     * peso and validade are strings, so their decimal separator and date format are whatever the
     * caller passes. Returns the reply parsed as an int, or 0.
     */
    public Integer ComprasPesagensEnviar(Integer colaborador, Integer empresa, Integer pedido, Integer matricula, String peso, String validade, String configuracao) {
        getVariables(configuracao);

        String metodo = "ComprasPesagensEnviar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("pedido", pedido);
        request.addProperty("matricula", matricula);
        request.addProperty("peso", peso);
        request.addProperty("validade", validade);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and ultimoCodigoRecebido to VerificaSolicitacoes and returns the reply
     * structure. A null result means the exchange failed or the reply was not a structure.
     */
    public SoapObject VerificaSolicitacoes(Integer colaborador, Integer ultimoCodigoRecebido, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaSolicitacoes";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("ultimo_codigo_recebido", ultimoCodigoRecebido);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, cliente and the data string to ConsultarPedidosFaturados, with no
     * empresa. Returns the reply structure, or null on any exception.
     */
    public SoapObject ConsultarPedidosFaturados(Integer colaborador, Integer cliente, String data, String configuracao) {
        getVariables(configuracao);

        String metodo = "ConsultarPedidosFaturados";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("cliente", cliente);
        request.addProperty("data", data);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Identical request shape to ConsultarPedidosFaturados, sent to ConsultarPedidosPreFaturados;
     * both return the reply structure, or null on failure.
     */
    public SoapObject ConsultarPedidosPreFaturados(Integer colaborador, Integer cliente, String data, String configuracao) {
        getVariables(configuracao);

        String metodo = "ConsultarPedidosPreFaturados";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("cliente", cliente);
        request.addProperty("data", data);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, pedido and tabela to ConsultarProdutosPedidosEnviados and returns the
     * reply structure, or null if any step throws.
     */
    public SoapObject ConsultarProdutosPedidosEnviados(Integer colaborador, Integer pedido, Integer tabela, String configuracao) {
        getVariables(configuracao);

        String metodo = "ConsultarProdutosPedidosEnviados";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("pedido", pedido);
        request.addProperty("tabela", tabela);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends only colaborador to MeiosPagamento and returns the reply structure, or null.
     */
    public SoapObject MeiosPagamento(Integer colaborador, String configuracao) {
        getVariables(configuracao);

        String metodo = "MeiosPagamento";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Calls ClientesSegmentos with an empty request body; only the header Token and the chosen
     * host vary. Returns the reply structure, or null on failure.
     */
    public SoapObject ClientesSegmentos(String configuracao) {
        getVariables(configuracao);

        String metodo = "ClientesSegmentos";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa, cliente and alterarSegmento (as alterar_segmento) to
     * ClienteSegmentoAlterar. Returns the reply text parsed as an int, with 0 for failure or
     * unparsable text.
     */
    public Integer ClienteSegmentoAlterar(Integer colaborador, Integer empresa, Integer cliente, Integer alterarSegmento, String configuracao) {
        getVariables(configuracao);

        String metodo = "ClienteSegmentoAlterar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("alterar_segmento", alterarSegmento);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and the data string to VerificaRecusaDeEntrega and returns the reply
     * structure, or null.
     */
    public SoapObject VerificaRecusaDeEntrega(Integer colaborador, String data, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaRecusaDeEntrega";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("data", data);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Same request shape as VerificaRecusaDeEntrega, sent to VerificaRecusaParcialDeEntrega;
     * returns the reply structure, or null on any exception.
     */
    public SoapObject VerificaRecusaParcialDeEntrega(Integer colaborador, String data, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaRecusaParcialDeEntrega";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("data", data);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Calls RecusaDeEntregaConsultar with colaborador and a data property, and returns the reply
     * structure, or null.
     */
    public SoapObject RecusaDeEntregaConsultar(Integer colaborador, String configuracao) {
        getVariables(configuracao);

        String metodo = "RecusaDeEntregaConsultar";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        // The data property is sent with an empty string rather than left out, so the remote
        // operation still receives the parameter it declares.
        request.addProperty("data", "");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa, cliente, pedido and produto to DevolucaoProduto and returns the
     * reply structure, or null when any step throws.
     */
    public SoapObject DevolucaoProduto(Integer colaborador, Integer empresa, Integer cliente, Integer pedido, Integer produto, String configuracao) {
        getVariables(configuracao);

        String metodo = "DevolucaoProduto";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("pedido", pedido);
        request.addProperty("produto", produto);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Calls DevolucaoMotivos with an empty request body and returns the reply structure, or null.
     */
    public SoapObject DevolucaoMotivos(String configuracao) {
        getVariables(configuracao);

        String metodo = "DevolucaoMotivos";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends eleven properties to DevolucaoEnviar; quantidade, lote and both dates go as
     * caller-formatted strings, under data_fabricacao and data_validade. Returns the reply text
     * parsed as an int, or 0 on failure.
     */
    public Integer DevolucaoEnviar(Integer colaborador, Integer empresa, Integer cliente, Integer produto, String quantidade, Integer pedido, Integer motivo, String lote, String dataFabricacao, String dataValidade, String descricao, String configuracao) {
        getVariables(configuracao);

        String metodo = "DevolucaoEnviar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);
        request.addProperty("produto", produto);
        request.addProperty("quantidade", quantidade);
        request.addProperty("pedido", pedido);
        request.addProperty("motivo", motivo);
        request.addProperty("lote", lote);
        request.addProperty("data_fabricacao", dataFabricacao);
        request.addProperty("data_validade", dataValidade);
        request.addProperty("descricao", descricao);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends only colaborador to DevolucaoConsultar and returns the reply structure, or null.
     */
    public SoapObject DevolucaoConsultar(Integer colaborador, String configuracao) {
        getVariables(configuracao);

        String metodo = "DevolucaoConsultar";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends only cliente to ClienteSenhasEcommerces, with no colaborador or empresa, and returns
     * the reply structure, or null on any exception.
     */
    public SoapObject ClienteSenhasEcommerces(Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ClienteSenhasEcommerces";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends two date strings, dataPedido as data_pedido and dataApp as data_app, and returns the
     * reply text parsed as an int, or 0.
     */
    public Integer VerificaDataEnvioServidor(String dataPedido, String dataApp, String configuracao) {
        getVariables(configuracao);

        // The remote operation is "VerificaDataEnvioServidor2", so the SOAPAction and request
        // element use that name rather than the Java method's name.
        String metodo = "VerificaDataEnvioServidor2";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("data_pedido", dataPedido);
        request.addProperty("data_app", dataApp);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, cliente, produto and the strings chave, qtd and preco to LiberacaoPreco.
     * Returns the reply structure, or null when the exchange fails.
     */
    public SoapObject LiberacaoPreco(Integer colaborador, Integer cliente, Integer produto, String chave, String qtd, String preco, String configuracao) {
        getVariables(configuracao);

        String metodo = "LiberacaoPreco";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("cliente", cliente);
        request.addProperty("produto", produto);
        request.addProperty("chave", chave);
        request.addProperty("qtd", qtd);
        request.addProperty("preco", preco);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, idRecusaEntregaHistorico (as id_recusa_entrega_historico) and
     * observacoes, and returns the reply text parsed as an int, or 0.
     */
    public Integer RecusaDeEntregaObservacoesEnviar(Integer colaborador, Integer idRecusaEntregaHistorico, String observacoes, String configuracao) {
        getVariables(configuracao);

        String metodo = "RecusaDeEntregaObservacoesEnviar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("id_recusa_entrega_historico", idRecusaEntregaHistorico);
        request.addProperty("observacoes", observacoes);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and empresa to BairrosEntrega and returns the reply structure, or null on
     * any exception.
     */
    public SoapObject BairrosEntrega(Integer colaborador, Integer empresa, String configuracao) {
        getVariables(configuracao);

        String metodo = "BairrosEntrega";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, cpfCnpj as cpf_cnpj and tipoCadastro as tipo_cadastro to
     * VerificaCPFCNPJCadastrado. Returns the reply structure, or null.
     */
    public SoapObject VerificaCPFCNPJCadastrado(Integer colaborador, String cpfCnpj, String tipoCadastro, String configuracao) {
        getVariables(configuracao);

        String metodo = "VerificaCPFCNPJCadastrado";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("cpf_cnpj", cpfCnpj);
        request.addProperty("tipo_cadastro", tipoCadastro);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and cpfCnpj to StatusCliente and returns the reply's text.
     */
    public String StatusCliente(Integer colaborador, String cpfCnpj, String configuracao) {
        getVariables(configuracao);

        String metodo = "StatusCliente";
        // Unlike the other text-returning calls, the fallback here is null, not "", so callers
        // must check for null before using the result.
        String rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("cpf_cnpj", cpfCnpj);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = envelope.getResponse().toString();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa, idDevolucao and observacoes to DevolucaoObservacoesEnviar and
     * returns the reply parsed as an int, or 0.
     */
    public Integer DevolucaoObservacoesEnviar(Integer colaborador, Integer empresa, Integer idDevolucao, String observacoes, String configuracao) {
        getVariables(configuracao);

        String metodo = "DevolucaoObservacoesEnviar";
        Integer rawResponse = 0;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        // This property keeps the camel-case name "idDevolucao" instead of a snake_case form; the
        // remote parameter must carry exactly this name to be bound.
        request.addProperty("idDevolucao", idDevolucao);
        request.addProperty("observacoes", observacoes);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = Integer.parseInt(envelope.getResponse().toString());
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador, empresa and cliente to ChecaPodeExcederLimite and returns the reply
     * structure, or null on any exception.
     */
    public SoapObject ChecaPodeExcederLimite(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ChecaPodeExcederLimite";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Same three properties, sent to ChecaValorPonderadoAberto; returns the reply structure, or
     * null.
     */
    public SoapObject ChecaValorPonderadoAberto(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ChecaValorPonderadoAberto";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Same three properties, sent to ChecaLimiteExtra; returns the reply structure, or null when
     * the exchange fails.
     */
    public SoapObject ChecaLimiteExtra(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ChecaLimiteExtra";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Same three properties, sent to ConsultarCreditoCliente; returns the reply structure, or
     * null.
     */
    public SoapObject ConsultarCreditoCliente(Integer colaborador, Integer empresa, Integer cliente, String configuracao) {
        getVariables(configuracao);

        String metodo = "ConsultarCreditoCliente";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("empresa", empresa);
        request.addProperty("cliente", cliente);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends only colaborador to PedidosEcommerce and returns the reply structure, or null.
     * PedidosEcommerceProdutos below takes one pedido from such a list.
     */
    public SoapObject PedidosEcommerce(Integer colaborador, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidosEcommerce";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }

    /**
     * Sends colaborador and pedido to PedidosEcommerceProdutos and returns the reply structure, or
     * null if any step throws.
     */
    public SoapObject PedidosEcommerceProdutos(Integer colaborador, Integer pedido, String configuracao) {
        getVariables(configuracao);

        String metodo = "PedidosEcommerceProdutos";
        SoapObject rawResponse = null;

        SoapObject request = new SoapObject(NAMESPACE, metodo);
        request.addProperty("colaborador", colaborador);
        request.addProperty("pedido", pedido);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "Authorization");
        Element auth = new Element().createElement(NAMESPACE, "Token");
        auth.addChild(Node.TEXT, Token);
        header[0].addChild(Node.ELEMENT, auth);
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, TIMEOUT);

        try {
            androidHttpTransport.call(SOAP_ACTION + metodo, envelope);
            rawResponse = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.getMessage();
        }

        return rawResponse;
    }
}
