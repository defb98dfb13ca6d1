/*
 * Runs an embedded Jetty server on port 8080 whose single servlet walks a browser through an SSO
 * sign-in with BandiSSOClient. doGet switches on the request path: /login shows a form that posts
 * back here, and doPost prints the form client.formGetAuthCode builds from the posted ID and
 * password. The SSO server's redirect lands on /callback, which checks the state, exchanges the
 * code for tokens and stores the tokens, their expiry and the user info in the HTTP session. The /
 * page (through isLogin) and /logout later read that session. Every page goes out as UTF-8 HTML
 * through page(), and text() escapes values that are echoed back.
 */
package com.velmeza.example;

import static com.velmeza.sso.common.BandiConst.*;

import com.velmeza.sso.BandiSSOClient;
import com.velmeza.sso.common.BandiError;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/*
 * BandiSSOClient로 SSO 로그인하는 예제 웹 앱 (http://localhost:8080/)
 */
public class ExampleApp extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * One client serves every request to this servlet. The sso.url property overrides the server's
	 * base URL, and the last argument is the redirect URI, which must lead back to the /callback
	 * case of doGet.
	 */
	private final BandiSSOClient client = new BandiSSOClient(System.getProperty("sso.url", "http://localhost:9090"), "example-client", "example-secret", "example-scope", "http://localhost:8080/callback");

	public static void main(String[] args) throws Exception {
		Server server = new Server(8080);
		// SESSIONS turns on HttpSession support, which the session calls made in doGet depend on.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Mapping to / makes this the default servlet, so getServletPath returns the whole path
		// that doGet switches on.
		context.addServlet(ExampleApp.class, "/");
		server.setHandler(context);
		server.start();
		server.join();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// 로그인 form을 SSO 서버로 전송하는 form
		page(response).print(client.formGetAuthCode(request.getParameter(PARAM_USER_ID), request.getParameter(PARAM_USER_PWD), request.getRemoteAddr(), request));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String ip = request.getRemoteAddr();
		PrintWriter out = page(response);
		switch (request.getServletPath()) {
		case "/login":
			out.print("<form method=\"POST\" action=\"/login\">ID <input name=\"" + PARAM_USER_ID + "\"/> 비밀번호 <input type=\"password\" name=\"" + PARAM_USER_PWD + "\"/> <input type=\"submit\" value=\"로그인\"/></form>");
			break;
		case "/check":
			out.print(client.formLoginCheck(ip, request));
			break;
		case "/callback":
			// The SSO server reports a refused sign-in through the error and error_message query
			// parameters instead of a code, for example AU-1000 for a wrong password.
			if (request.getParameter(PARAM_ERROR) != null) {
				out.print(text(request.getParameter(PARAM_ERROR) + " " + request.getParameter(PARAM_ERROR_MESSAGE)));
			} else if (!client.checkState(request.getParameter(PARAM_STATE), request)) {
				out.print(BandiError.ERROR_MSG_STATE_INVALID[1] + " " + BandiError.ERROR_MSG_STATE_INVALID[2]);
			} else {
				Map<String, Object> token = client.getToken(request.getParameter(PARAM_CODE), ip);
				if (!(boolean) token.get(PARAM_SUCCESS)) {
					out.print(text(token.get(PARAM_ERROR) + " " + token.get(PARAM_ERROR_MESSAGE)));
					break;
				}
				client.setSession(PARAM_ACCESS_TOKEN, token.get(PARAM_ACCESS_TOKEN), request);
				client.setSession(PARAM_REFRESH_TOKEN, token.get(PARAM_REFRESH_TOKEN), request);
				// expires_in arrives as a string, so a non-numeric value makes parseInt throw out
				// of doGet after the two tokens above are already stored.
				client.setSession(PARAM_EXPIRES_IN, client.setExpiresIn(Integer.parseInt((String) token.get(PARAM_EXPIRES_IN))), request);
				client.setSession(SESSION_SSO_USERINFO_KEY, client.getUserInfo((String) token.get(PARAM_ACCESS_TOKEN), ip), request);
				response.sendRedirect("/");
			}
			break;
		case "/logout":
			// The access token kept in the session is sent first, and the session is then
			// invalidated whatever the server answers; the answer map is shown through its
			// toString.
			Map<String, Object> logout = client.logout(client.getSession(PARAM_ACCESS_TOKEN, request), ip);
			request.getSession().invalidate();
			out.print(text(String.valueOf(logout)) + "<br/><a href=\"/\">처음으로</a>");
			break;
		case "/":
			Map<String, Object> login = client.isLogin(request, ip);
			out.print(text(PARAM_SUCCESS + ": " + login.get(PARAM_SUCCESS) + " " + login.get(PARAM_ERROR) + " " + login.get(PARAM_ERROR_MESSAGE)) + "<br/>");
			out.print(text("사용자: " + request.getSession().getAttribute(SESSION_SSO_USERINFO_KEY)) + "<br/>");
			out.print("<a href=\"/login\">로그인</a> <a href=\"/check\">로그인 확인</a> <a href=\"/logout\">로그아웃</a>");
			break;
		default:
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * The charset is set before getWriter because the writer's encoding is fixed when the writer
	 * is obtained.
	 */
	private static PrintWriter page(HttpServletResponse response) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		return response.getWriter();
	}

	/**
	 * & is replaced first so that the &lt; added next is not escaped a second time; changing only
	 * these two characters is enough for text placed between tags.
	 */
	private static String text(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;");
	}
}
