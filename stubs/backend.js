// Stand-in for the app's backend, which can't be had here: a small working replacement of every
// call of src/main/java/com/draralio/pt/API/Api.java that a screen makes, with its data in
// data.json (kept in memory while it runs). It listens at the address of the app's string resource
// "url" and checks each call's auth_code against the app's "auth_code". Plain Node, no packages:
//     node stubs/backend.js
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const strings = fs.readFileSync(path.join(__dirname, '../src/main/res/values/strings.xml'), 'utf8');
const string = (name) => strings.match(new RegExp(`<string name="${name}"[^>]*>([^<]*)<`))[1];
const base = new URL(string('url'));
const AUTH_CODE = string('auth_code');
const db = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));

const ok = (data) => ({ status: '1', message: 'ok', data });
const refused = (message) => ({ status: '0', message });
const userById = (id) => db.users.find((u) => u.id === String(id));

// Distance in metres between two points on the Earth (haversine).
function metres(lat1, lon1, lat2, lon2) {
  const rad = (d) => (d * Math.PI) / 180;
  const a = Math.sin(rad(lat2 - lat1) / 2) ** 2
    + Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lon2 - lon1) / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(a));
}

function post(p) {
  const { category, ...rest } = p;
  return { ...rest, feature_img: image(p.feature_img) };
}

let image; // set per request: the full address of one of stubs/images

const routes = {
  'post_categories/category': () => ok({
    categories: db.categories.map(({ wp_term_id, slug, name, icon }) => ({ wp_term_id, slug, name, icon: image(icon) })),
    vip_categories: db.categories.filter((c) => c.feature_img).map(({ wp_term_id, slug, name, icon, feature_img }) => (
      { wp_term_id, slug, name, icon: image(icon), feature_img: image(feature_img) })),
  }),
  'post_listing/posts': (b) => {
    const category = db.categories.find((c) => c.slug === b.category_slug);
    if (!category) return refused('Categoria desconhecida');
    return ok({ category: category.name, all_posts: db.posts.filter((p) => p.category === category.slug).map(post) });
  },
  'post_search/posts': (b) => {
    const text = String(b.search_string || '').toLowerCase();
    return ok({ all_posts: db.posts.filter((p) => (p.title + ' ' + p.content).toLowerCase().includes(text)).map(post) });
  },
  'user/signin': (b) => {
    const user = db.users.find((u) => u.email === b.user_name && u.password === b.password);
    if (!user) return refused('Email ou palavra-passe errados');
    user.firebase_token = b.firebase_token || user.firebase_token;
    return ok([user.id, user.name]);
  },
  'user/signup': (b) => {
    const user = userById(b.user_id);
    if (!user) return refused('Utilizador desconhecido');
    Object.assign(user, { name: b.user_name, email: b.user_email, password: b.password });
    user.firebase_token = b.firebase_token || user.firebase_token;
    return ok([user.id, user.name]);
  },
  'user/notifications': (b) => ok({
    notifications: db.notifications.filter((n) => n.notification_to === String(b.user_id)),
  }),
  'user/points': (b) => {
    const mine = db.user_points.filter((p) => p.user_id === String(b.user_id));
    const { main_logo, events, ...header } = db.points;
    return ok({
      ...header,
      main_logo: image(main_logo),
      total_points: mine.reduce((sum, p) => sum + p.points, 0),
      user_points: mine.map((p) => {
        const event = events.find((e) => e.event_id === p.event_id);
        return { event_id: p.event_id, event_title: event.event_title, event_logo: image(event.event_logo), user_event_point: p.points };
      }),
    });
  },
  'location/categories': () => ok({ location_categories: db.location_categories }),
  'nearby/locations': () => ok({ locations: db.locations }),
  'location/fcm': (b) => {
    let chosen;
    try {
      chosen = JSON.parse(b.category_id || '[]');
    } catch (e) {
      return refused('category_id não é JSON');
    }
    const lat = Number(b.lattitude);
    const lon = Number(b.longitude);
    return ok({
      filterd_locations: db.locations
        .filter((l) => metres(lat, lon, Number(l.coordinnates.latitude), Number(l.coordinnates.longitude)) <= Number(l.radius))
        .filter((l) => l.category.some((c) => chosen.includes(c)))
        .map((l) => ({ content: l.text })),
    });
  },
  'send/fcm': (b) => {
    const user = userById(b.user_id);
    if (user) user.firebase_token = b.firebase_token;
    return ok([]);
  },
};

http.createServer((req, res) => {
  const url = new URL(req.url, base);
  image = (name) => `http://${req.headers.host}/images/${name}`;
  if (req.method === 'GET' && url.pathname.startsWith('/images/')) {
    const file = path.join(__dirname, 'images', path.basename(url.pathname));
    if (!fs.existsSync(file)) { res.writeHead(404); res.end(); return; }
    res.writeHead(200, { 'Content-Type': 'image/png' });
    fs.createReadStream(file).pipe(res);
    return;
  }
  let text = '';
  req.on('data', (chunk) => { text += chunk; });
  req.on('end', () => {
    const route = routes[url.pathname.slice(base.pathname.length)];
    if (req.method !== 'POST' || !route) { res.writeHead(404); res.end(); return; }
    let body;
    try {
      body = JSON.parse(text || '{}');
    } catch (e) {
      res.writeHead(400); res.end(); return;
    }
    const reply = body.auth_code === AUTH_CODE ? route(body) : refused('auth_code inválido');
    console.log(req.method, url.pathname, '->', reply.status);
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(reply));
  });
}).listen(Number(base.port || 80), base.hostname, () => console.log(`Backend stand-in at ${base.href}`));
