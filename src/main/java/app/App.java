/*
 * Starts the program in a fixed order: environment and folders, the settings store and Worker, the
 * server list and its background sync, the per-server statistics collectors and mail reports, the
 * REST server, and last the Jetty web UI. Each step uses what the earlier ones set up in
 * AppBootstrap. main then stays blocked in server.join until Jetty stops. Jetty is stopped by a
 * shutdown hook, which runs alongside the flush hook that CacheStore registers.
 */
package app;

import java.io.File;
import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;
import org.eclipse.rap.rwt.internal.application.ApplicationContextImpl;

import rest.server.RestServer;

/**
 * Точка входа программы; её ресурсы (в пакете app) загружают AppBootstrap, RapConfig и отчёты
 */
public class App
{
  public static void main(String[] args) throws Exception {
    // подготовка окружения, журналов и рабочих папок
    AppBootstrap.init();

    // хранилище настроек и сведения об установке
    AppBootstrap.settings = new CacheStore(AppBootstrap.configDir);
    // Worker receives the settings group named after its own class, so the store must exist first;
    // getSettings gives an empty row when no such group is stored.
    AppBootstrap.worker = new Worker(AppBootstrap.settings.getSettings(Worker.class.getSimpleName()));

    // список серверов и его фоновая сверка
    ShopSyncer.sync();
    ShopSyncer.startSyncer();

    // сборщики статистики серверов (по одному на сервер) и отчёты по почте
    StatsCollector.update();
    ReportRunner.startReports();

    // REST-сервер (Spark) на порту окружения
    new RestServer().start();

    // веб-интерфейс: Jetty с RWT
    startServer(AppBootstrap.environment.getUiPort());
  }

  /**
   * Запуск Jetty: RWT получает конфигурацию RapConfig, а сервлет RWT подключается к пути каждой
   * зарегистрированной в ней точки входа
   */
  static void startServer(int port) throws Exception {
    File webDir = new File(AppBootstrap.workDir, "web");
    webDir.mkdirs();

    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/");
    context.setResourceBase(webDir.getAbsolutePath());
    // RWTServletContextListener reads this init parameter to find the ApplicationConfiguration
    // class by name when the context starts.
    context.setInitParameter(ApplicationConfiguration.CONFIGURATION_PARAM, "app.dialog.RapConfig");
    context.addEventListener(new RWTServletContextListener());
    // клиентские ресурсы RWT (rwt-resources) отдаются из папки ресурсов
    context.addServlet(DefaultServlet.class, "/");

    Server server = new Server(port);
    server.setHandler(context);
    AppBootstrap.server = server;
    // The context must be started before the loop below: the listener builds the RWT application
    // context during start, and only then does its entry point manager know the servlet paths.
    server.start();

    for (String path : ApplicationContextImpl.getFrom(context.getServletContext()).getEntryPointManager().getServletPaths()) {
      // One RWTServlet mapping per entry point path, so every UI path registered in the
      // configuration is served.
      context.addServlet(RWTServlet.class, path);
    }
    AppLogger.LOGGER_MAIN.write(Level.INFO, "UI started on port " + port);

    // Stopping Jetty at JVM exit also makes server.join return, so main finishes with it.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        server.stop();
      } catch (Exception ex) {
        AppLogger.LOGGER_MAIN.write(Level.SEVERE, ex.getMessage());
      }
    }, "server-stop"));
    server.join();
  }
}
