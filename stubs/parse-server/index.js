// MiParte's local backend: the real npm parse-server on this machine's PostgreSQL, files kept on
// disk, LiveQuery on for Report. It loads the sample data the app's jobs run on, then prints READY.
const express = require('express');
const http = require('http');
const { ParseServer, FileSystemAdapter } = require('parse-server');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const appId = process.env.PARSE_APP_ID || 'miparte';
const masterKey = process.env.PARSE_MASTER_KEY || 'miparte-master';

async function api(method, path, body) {
  const res = await fetch(serverURL + path, {
    method,
    headers: { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey, 'Content-Type': 'application/json' },
    body: body && JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return json;
}
const pointer = (className, objectId) => ({ __type: 'Pointer', className, objectId });
const create = async (className, fields) => pointer(className, (await api('POST', `/classes/${className}`, fields)).objectId);

async function seed() {
  const project = await create('Project', { name: 'Obra Norte' });
  const mk = async (className, rows) => Promise.all(rows.map((r) => create(className, { project, ...r })));
  const [c1, c2] = await mk('Client', [{ name: 'Aguas del Sur', isBanned: false }, { name: 'Construcciones Roca' }, { name: 'Cliente Vetado', isBanned: true }]);
  const [w1, w2] = await mk('Work', [
    { name: 'Depuradora', client: c1, isBanned: false }, { name: 'Nave 3', client: c2 }, { name: 'Obra Vetada', client: c1, isBanned: true }]);
  const [v1] = await mk('Vehicle', [
    { name: 'Camion', plate: '1234ABC', brand: 'Volvo', isBanned: false }, { name: 'Furgoneta', plate: '5678DEF', brand: 'Renault' },
    { name: 'Vehiculo Vetado', plate: '0000XXX', brand: 'Seat', isBanned: true }]);
  const [, m2] = await mk('Machine', [
    { name: 'Excavadora', model: '320', brand: 'Caterpillar', isBanned: false }, { name: 'Grua', model: 'LTM', brand: 'Liebherr' },
    { name: 'Maquina Vetada', model: 'X', brand: 'Y', isBanned: true }]);
  const [a1] = await mk('Accessory', [
    { name: 'Martillo', model: 'H1', brand: 'Bosch', isBanned: false }, { name: 'Cazo', model: 'C2', brand: 'Cat' },
    { name: 'Accesorio Vetado', model: 'Z', brand: 'Z', isBanned: true }]);
  const user = async (username, isBanned) => {
    const u = await api('POST', '/users', { username, password: 'miparte123', name: 'Ana', surname: 'Garcia', project, reportTypes: ['ALL'], isBanned });
    return pointer('_User', u.objectId);
  };
  const worker = await user('operario', false);
  await user('vetado', true);
  const page = await create('BV_Page', { title: 'Condiciones' });
  await create('BV_Legal', { version: 1, publishDate: { __type: 'Date', iso: '2026-01-01T00:00:00.000Z' }, page });
  const report = (date, sended, extra) => create('Report', {
    user: worker, client: c1, work: w1, type: 'worker', date, sended, isBanned: false, minutes: 240,
    times: [{ from: '08:00', to: '12:00' }], description: 'Limpieza de filtros', observations: 'Sin incidencias',
    images: [], accessories: [a1], ...extra });
  await report('2026-12-01', false);
  await report('2026-12-05', false, { type: 'vehicle', vehicle: v1, trips: 3, client: c2, work: w2 });
  await report('2026-12-03', false, { type: 'machine', machine: m2 });
  await report('2026-11-20', true, { description: 'Parte enviado' });
  await create('BV_Push', { users: [worker], text: 'Revisad los partes de la semana' });
  await create('BV_Push', { toAll: true, text: 'Aviso general a todos' });
}

// Empties every class and loads the sample data again, so each test starts from the same data.
const CLASSES = ['Report', 'BV_Push', 'BV_Panic', 'BV_Legal', 'BV_Page', 'Accessory', 'Machine', 'Vehicle', 'Work', 'Client',
  'Project', '_Session', '_Installation', '_User'];
async function reset() {
  for (const c of CLASSES) await api('DELETE', `/purge/${c}`).catch(() => {});
  await seed();
}

(async () => {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:54329/miparte',
    appId, masterKey, serverURL,
    clientKey: process.env.PARSE_CLIENT_KEY || 'miparte-client',
    allowClientClassCreation: true,
    liveQuery: { classNames: ['Report'] },
    filesAdapter: new FileSystemAdapter({ filesSubDirectory: 'miparte' }),
  });
  await server.start();
  const app = express();
  app.post('/reset', (req, res) => reset().then(() => res.json({ ok: true }), (e) => res.status(500).json({ error: String(e) })));
  app.use('/parse', server.app);
  const httpServer = http.createServer(app);
  await new Promise((ok) => httpServer.listen(port, '127.0.0.1', ok));
  await ParseServer.createLiveQueryServer(httpServer);
  if (process.env.SEED !== '0') await seed();
  console.log(`READY ${serverURL}`);
})().catch((e) => { console.error(e); process.exit(1); });
